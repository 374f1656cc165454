/*
 * Collects a feedback text of up to 400 characters and contact info of up to 100, and submits them
 * from the button or the title's right action. saveReport checks the text and POSTs it with the
 * user token to the saveReport service path through a Volley queue. On success it clears both
 * fields and switches the ViewPager back to the main page; on a server or network failure the text
 * stays for another try.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.common.volley.BaseNormalPostRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.HashMap;
import java.util.Map;

/** 
 * <p>Title: MySetSuggestFragment.java</p>
 * <p>Description: 意见反馈</p>
 */
public class MySetSuggestFragment extends BaseFragment {
	private static final String tag = MySetSuggestFragment.class.getName();
	private ViewPager viewPager;
	private String loginUid;

	// 反馈建议编辑
	private EditText fMySetSuggestEtQuestionDesc, fMySetSuggestEtContactInfo;
	// 反馈按钮
	private Button fMySetSuggestBtnSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_set_suggest, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBase();
		initView();
		initTitle();
		initClickEvent();
	}

	private void initView() {
		// This fragment fills the inherited queue itself before any request is sent.
		mQueue = RequestQueueSingleton.getRequestQueue(getActivity());
		loginUid = UserUtil.getLoginUid();
		Log.i(tag, String.format("initView loginUid=%s", loginUid));

		fMySetSuggestEtQuestionDesc = (EditText) getView().findViewById(
				R.id.f_myset_suggest_et_question_desc);
		fMySetSuggestEtContactInfo = (EditText) getView().findViewById(
				R.id.f_myset_suggest_et_contact_info);
		fMySetSuggestBtnSubmit = (Button) getView().findViewById(
				R.id.f_myset_suggest_btn_submit);

		// 设置文本输入上限
		fMySetSuggestEtQuestionDesc
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(400) });
		fMySetSuggestEtContactInfo
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
	}

	private void initTitle() {
		setTitle("意见反馈");
		setLeftImageViewVisible(View.VISIBLE);
		setLeftText("");
	}

	private void initClickEvent() {
		fMySetSuggestBtnSubmit.setOnClickListener(this);
	}

	@Override
	protected void onLeftClick() {
		viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_MAIN, false);
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
		// 提交反馈建议
		saveReport();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.f_myset_suggest_btn_submit:
			// 提交反馈建议
			saveReport();
			break;

		default:
			break;
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/** 保存到服务器 **/
	private void saveReport() {
		final String questionDesc = fMySetSuggestEtQuestionDesc.getText()
				.toString();
		String contactInfo = fMySetSuggestEtContactInfo.getText().toString();

		if (TextUtils.isEmpty(questionDesc)) {
			ToastUtil.show(getActivity(), "请填写您的问题或建议");
		} else if (questionDesc.length() > 400) {
			ToastUtil.show(getActivity(), "请输入不超过400字的问题或建议");
		} else {
			String userToken = UserUtil.getUserToken();
			String saveReport = ServicePath.getInstance().saveReport;

			final Map<String, String> map = new HashMap<String, String>();
			// A null loginUid becomes an empty string, so a user who is not logged in sends
			// reportUid as "".
			map.put("reportUid", String.valueOf((loginUid == null ? "" : loginUid)));
			map.put("reportContent", questionDesc);
			map.put("linkInfo", contactInfo);
			map.put("token", userToken);
			// 日志中不输出token
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("token");
			Log.w(tag, "saveReport jsonObject=" + JSON.toJSONString(logMap));

			BaseNormalPostRequest req = new BaseNormalPostRequest(saveReport, map,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.w(tag, "saveReport response=" + response);
							Result result = BuildServerResult.buildResult(response.toJSONString());
							// Only a successful result clears and leaves the form; a failure shows
							// the server message and keeps the text.
							if (result.isSuccess()) {
								ToastUtil.show(getActivity(), "提交成功");
								backToMain();
							} else {
								ToastUtil.show(getActivity(),result.getMessage());
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network errors leave the fields filled so the user can submit again.
							ToastUtil.show(getActivity(), "提交失败，原因：网络异常");
							Log.e(tag, error.getMessage(), error);
						}
					});
			mQueue.add(req);
		}

	}

	/** 提交成功回去主界面，并重置 **/
	private void backToMain() {
		// Clears both fields before leaving, so the page opens empty next time. onLeftClick needs
		// viewPager to be set.
		fMySetSuggestEtQuestionDesc.setText("");
		fMySetSuggestEtContactInfo.setText("");
		onLeftClick();
	}
}

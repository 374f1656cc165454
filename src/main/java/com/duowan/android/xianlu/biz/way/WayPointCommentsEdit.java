/*
 * Screen for editing a waypoint's comment text, passed in and out through the static field
 * WayPointConstants.COMMENTS rather than through intent extras. On open, the box is filled from
 * that field when it is non-empty. Save writes the box text back and closes the screen; cancel
 * closes it and leaves the field as it was.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.way.model.WayPointConstants;

public class WayPointCommentsEdit extends BaseActivity {
    
    private static final String TAG = WayPointCommentsEdit.class.getSimpleName();
    
    EditText commentsBox;
    Context ctx;
    Activity activity;
    
    private ImageView saveBtn;
    private ImageView cancelBtn;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	ctx = this;
	activity = this;
	setContentView(R.layout.waypoint_comments_edit);
	
	commentsBox = (EditText) findViewById(R.id.commentsBox);
	
	saveBtn = (ImageView) findViewById(R.id.saveButton);
	saveBtn.setOnClickListener(new View.OnClickListener() {
	    
	    public void onClick(View v) {
		// A null Editable is stored as "", so after a save COMMENTS is never null.
		WayPointConstants.COMMENTS = (commentsBox.getText() != null) ? commentsBox.getText().toString() : "";
		finish();
	    }
	});
	cancelBtn = (ImageView) findViewById(R.id.cancelButton);
	cancelBtn.setOnClickListener(new View.OnClickListener() {
	    
	    public void onClick(View v) {
		finish();
	    }
	});
	// When COMMENTS is null or empty, the box keeps the layout's default text.
	if (WayPointConstants.COMMENTS != null && WayPointConstants.COMMENTS.length() > 0) {
	    commentsBox.setText(WayPointConstants.COMMENTS);
	}
    }
}

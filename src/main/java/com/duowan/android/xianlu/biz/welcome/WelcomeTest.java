/*
 * Standalone entry point that only prints a fixed line; nothing else uses it.
 */
package com.duowan.android.xianlu.biz.welcome;

class WelcomeTest {

    public static void main(String[] args) {
        System.out.println("WelcomeTest");
    }

}

/*
 * Holds optional appearance settings as nullable Integer values plus two boolean switches, all set
 * through chained setters and read back through plain getters. A null Integer means the setting
 * was never given, and both switches start off false. Every setter returns the same instance, so a
 * whole configuration can be built in one expression.
 */
package com.garvidor.didi.openapi;

import com.garvidor.didi.openapi.annotation.KeepSource;

@KeepSource
public class UIOptions {
    /**
     * Starts false; stays false unless setCloseEnable(true) is called, and the same holds for
     * mProgressBarEnable.
     */
    private boolean mCloseEnable = false;
    /**
     * The boxed Integer fields stay null until set, which lets a reader tell an unset value apart
     * from an explicit zero.
     */
    private Integer mCloseButtonTextColor;
    private Integer mTitleBarBackgroundResource;
    private Integer mTitleTextColor;
    private Integer mBackButtonTextColor;
    private boolean mProgressBarEnable = false;
    private Integer mProgressBarStyle;

    public Integer getBackButtonTextColor() {
        return mBackButtonTextColor;
    }

    public Integer getCloseButtonTextColor() {
        return mCloseButtonTextColor;
    }

    public Integer getProgressBarStyle() {
        return mProgressBarStyle;
    }

    public Integer getTitleBarBackgroundResource() {
        return mTitleBarBackgroundResource;
    }

    public Integer getTitleTextColor() {
        return mTitleTextColor;
    }

    public boolean isCloseEnable() {
        return mCloseEnable;
    }

    public boolean isProgressBarEnable() {
        return mProgressBarEnable;
    }

    /**
     * Returns this rather than a copy, so new
     * UIOptions().setCloseEnable(true).setTitleTextColor(c) changes and returns one object.
     */
    public UIOptions setBackButtonTextColor(Integer mBackButtonTextColor) {
        this.mBackButtonTextColor = mBackButtonTextColor;
        return this;
    }

    public UIOptions setCloseButtonTextColor(Integer mCloseButtonTextColor) {
        this.mCloseButtonTextColor = mCloseButtonTextColor;
        return this;
    }

    public UIOptions setCloseEnable(boolean mCloseEnable) {
        this.mCloseEnable = mCloseEnable;
        return this;
    }

    public UIOptions setProgressBarEnable(boolean mProgressBarEnable) {
        this.mProgressBarEnable = mProgressBarEnable;
        return this;
    }

    public UIOptions setProgressBarStyle(Integer mProgressBarStyle) {
        this.mProgressBarStyle = mProgressBarStyle;
        return this;
    }

    public UIOptions setTitleBarBackgroundResource(Integer mTitleBarBackgroundResource) {
        this.mTitleBarBackgroundResource = mTitleBarBackgroundResource;
        return this;
    }

    public UIOptions setTitleTextColor(Integer mTitleTextColor) {
        this.mTitleTextColor = mTitleTextColor;
        return this;
    }
}

/*
 * Update-check outcomes: no newer version, failed check, network error, declined update, no card.
 */
package com.welvaren.net;

/**
 * 版本更新检查的回调，由SDK的调用者实现
 */
public interface WelvarenVersionUpdateListener {

	void onCheckVersionFailure();

	void onNotNewVersion();

	void onNetWorkError();

	void onCancelNormalUpdate();

	void onCancelForceUpdate();

	void onNotSDCard();
}

/*
 * Callback that receives a report policy type together with its value.
 */
package com.umeng.analytics.onlineconfig;

public interface OnlineConfigListener {
	void onReportPolicyChanged(int policyType, long policyValue);
}

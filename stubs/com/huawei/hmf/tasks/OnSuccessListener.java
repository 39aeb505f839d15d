// Stand-in for Huawei HMS's OnSuccessListener (com.huawei.hmf.tasks, not served by Maven Central).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

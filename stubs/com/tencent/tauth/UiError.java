// Stand-in for the Tencent QQ open SDK, which no registry serves: a share error.
package com.tencent.tauth;

public class UiError {
    /**
     * Only a message here; QQ's UiError also has errorCode and errorDetail.
     */
    public String errorMessage;

    UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

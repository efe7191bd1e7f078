// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: why a load failed.
package com.my.target.common.models;

public interface IAdLoadingError {
    int getCode();

    String getMessage();
}

package com.jalmelio.mxauth;

/**
 * 移动一键登录预取号
 */
interface IUmcPre {
    void umcLoginPre();
}

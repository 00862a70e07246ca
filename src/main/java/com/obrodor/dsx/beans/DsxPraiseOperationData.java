/*
 * Single int status returned as the payload of DsxPraiseOperationBean.
 */
package com.obrodor.dsx.beans;

public class DsxPraiseOperationData {
    //1表示赞成功 0 表示取消赞成功。
    public int status;

}

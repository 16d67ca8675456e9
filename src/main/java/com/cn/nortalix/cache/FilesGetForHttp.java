/*
 * Fetches text by URL through CommonUser.GetRequest, which returns "404" on any failure.
 */
package com.cn.nortalix.cache;

import common.user.xzt.CommonUser;

/**
 * 从网络取文本数据
 */
public class FilesGetForHttp {

	// 返回取到的内容，失败时返回 "404"
	public String downloadFile(String url) {
		return CommonUser.GetRequest(url);
	}
}

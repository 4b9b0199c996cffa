/*
 * Serializable holder pairing a log file path with its per-record upload timestamp.
 */
package cn.zalsazo.maibaoxian.bean;

import java.io.Serializable;

public class UploadLogFileBean implements Serializable {
	private static final long serialVersionUID = 0L;

	public String dict;                //log文件路径以及名字
	public String tsid;                //逐条记录上传的时间戳
}

/*
 * Maps numeric result codes to fixed Chinese messages through a switch.
 */
package com.pelnerex.ai.commonlib.utils;

public class CodeTools {
	/**
	 * 识别的返回码信息
	 * @param request_code 返回码
	 * @return 返回码对应的信息
	 */
	public static String getCodeMessage(int request_code){
		String errorMessage;
		switch (request_code) {
			case 1001:
				errorMessage = "初始化失败";
				break;
			case 1002:
				errorMessage = "坐席呼叫失败";
				break;
			case 1003:
				errorMessage = "SDK调用失败";
				break;
			case 1004:
				errorMessage = "获取业务流水号成功";
				break;
			case 1005:
				errorMessage = "业务办理失败";
				break;
			case 1007:
				errorMessage = "视频上传失败";
				break;
			case 1008:
				errorMessage = "用户取消办理";
				break;
			case 10001:
				errorMessage = "不支持该设备";
				break;
			// Any code that is not listed, such as 1006 or 0, gets the success message.
			default:
				errorMessage = "业务办理成功";
		}
		return errorMessage;
	}
	
	

}

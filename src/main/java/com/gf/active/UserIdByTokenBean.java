/*
 * Mirrors the nested lookup answer as two beans: the outer one holds result, whose only field is
 * the platform user id as a string.
 */
package com.gf.active;

/**
 * 用户中心 getPlatformUser 的返回: {"result":{"platformUserId":"..."}}
 */
public class UserIdByTokenBean {

	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result {

		private String platformUserId;

		public String getPlatformUserId() {
			return platformUserId;
		}

		public void setPlatformUserId(String platformUserId) {
			this.platformUserId = platformUserId;
		}
	}
}

/*
 * Holds one reimbursement row exactly as its setters receive it, with no checks or conversion:
 * amount and date stay strings, and attachment keeps the JSONArray reference it was given, so
 * later changes to that array show here.
 */
package com.rc.sales_pro.Reimburse;

import org.json.JSONArray;

/**
 * One reimbursement row of the list, filled by Reimburse and shown by CustomAdapter.
 */
public class CustomPojo {
	private String code;
	private String id;
	private String branchName;
	private String type;
	private String date;
	private String amount;
	private String remark;
	/**
	 * statusApprove and status are two separate strings, each set on its own.
	 */
	private String statusApprove;
	private String status;
	/**
	 * Stored by reference; setAttachment does not copy the array.
	 */
	private JSONArray attachment;
	/**
	 * img is a plain string set and read on its own, independent of attachment.
	 */
	private String img;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatusApprove() {
		return statusApprove;
	}

	public void setStatusApprove(String statusApprove) {
		this.statusApprove = statusApprove;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public JSONArray getAttachment() {
		return attachment;
	}

	public void setAttachment(JSONArray attachment) {
		this.attachment = attachment;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}

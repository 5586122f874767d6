/*
 * Holds three int settings with defaults: order starts at 1, and arCode and sType both start at
 * -256 until set. Setters accept any int.
 */
package com.ixvavo.model;

public class RecommendCaseModel
{

	private int order = 1;// 排序
	private int arCode = -256;
	private int sType = -256;
	
	public int getOrder()
	{
		return order;
	}
	public void setOrder(int order)
	{
		this.order = order;
	}
	public int getArCode() {
		return arCode;
	}
	public void setArCode(int arCode) {
		this.arCode = arCode;
	}
	public int getsType() {
		return sType;
	}
	public void setsType(int sType) {
		this.sType = sType;
	}
	
}

package com.ixvavo.ui.partner.interfaces;

/**
 * 三观答题结束的回调：ViewPagerAdapter 在最后一题作答后把全部答案交给宿主页面
 */
public interface ToSanguan {

	/**
	 * 跳转到三观结果页面
	 * 
	 * @param answer
	 *            每题一个选项字母，以"|"分隔，如 "A|C|B"
	 */
	public void ToSanguanActivity(String answer);
}

package com.teltalio.model.mall;

/**筛选条件: str 为显示的文字, bl 为是否选中*/
public class ScreeningBean {
	public String str;
	public boolean bl;
}

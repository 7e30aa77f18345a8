package com.taltabex.studio.pro;

import com.taltabex.studio.PurchaseManagerStudio;

/** The pro build's products: the same levels, under the pro app's own product ids. */
public class PurchaseManagerStudioPro extends PurchaseManagerStudio {
	@Override
	protected String GetSkuForLevel(int level) {
		return "pro_" + super.GetSkuForLevel(level);
	}

	@Override
	protected String GetSkuForInapp(int which) {
		return "pro_" + super.GetSkuForInapp(which);
	}
}

// Stand-in for the BWC module's init callback (com.use.bwc.BwcInitCallback).
package com.use.bwc;

public interface BwcInitCallback {
	void initOperator(String type);
}

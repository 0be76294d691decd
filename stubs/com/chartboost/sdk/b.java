package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad service's event listener: c() and f() report a failed ad,
 * d(), e(), g() and h() a closed one.
 */
public abstract class b {
	public void c() {}

	public void d() {}

	public void e() {}

	public void f() {}

	public void g() {}

	public void h() {}
}

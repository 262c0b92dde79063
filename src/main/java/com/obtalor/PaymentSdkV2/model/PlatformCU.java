package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fxlib.util.android.FAToast;
import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.model.cu.FileUtils;
import com.support.utils.Support;
import com.unicom.dcLoader.Utils;
import com.unicom.shield.UnicomApplicationWrapper;
import com.use.bwc.BwcInitCallback;
import com.use.bwc.BwcModule;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCU extends PlatformAdapter {
	public static ProgressDialog dialog;
	public static long startime;
	public static long endtime;
	public static boolean initsuc = false;
	public static int showtime = 0;
	public static SharedPreferences pre = null;
	private PaymentCallback mcallback;
	public boolean issecond = false;
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog.setMessage("正在请求中(" + showtime + "秒)");
				break;

			default:
				break;
			}
		}
	};

	public PlatformCU() {
	}

	public static void attachBaseContextOfApplication(Context context) {
	}

	private static void initcu(final Activity act,
			final PaymentCallback callback) {
		loadApplication(UnicomApplicationWrapper.ctx);
		UnicomApplicationWrapper.mApplication.onCreate();
		initsuc = true;
		if ("CU".equals(PaymentJoy.mOperatorName)) {
			JSONObject object = new JSONObject();
			try {
				object.put("command", "check_silentuser");
			} catch (JSONException e) {
			}
			Utils.getInstances().customCommand(act, object.toString(),
					new Utils.UnipayCommandResultListener() {

						@Override
						public void CommandResult(String result) {
							FALog.d("result:" + result);
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								String res = obj.optString("resultCode");
								if ("1".equals(res)) {
									PaymentJoy.setMonthlyStatus(true);
								} else {
									PaymentJoy.setMonthlyStatus(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		}
		callback.onCallback(100, "初始化成功", null);
	}

	private static void initcupt(final Activity act,
			final PaymentCallback callback) {
		initsuc = true;
		FALog.i("Unicom: init suc no cj");
		if ("CU".equals(PaymentJoy.mOperatorName)) {
			JSONObject object = new JSONObject();
			try {
				object.put("command", "check_silentuser");
			} catch (JSONException e) {
			}
			Utils.getInstances().customCommand(act, object.toString(),
					new Utils.UnipayCommandResultListener() {

						@Override
						public void CommandResult(String result) {
							FALog.d("result:" + result);
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								String res = obj.optString("resultCode");
								if ("1".equals(res)) {
									PaymentJoy.setMonthlyStatus(true);
								} else {
									PaymentJoy.setMonthlyStatus(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		}
		callback.onCallback(100, "初始化成功", null);
	}

	public static void loadApplication(Context context) {
		if (UnicomApplicationWrapper.mApplication != null) {
			return;
		}
		try {
			Class<?> applicationClass = context.getClassLoader().loadClass(
					UnicomApplicationWrapper.mApplicationName);
			Application application = (Application) applicationClass
					.newInstance();
			UnicomApplicationWrapper.mApplication = application;
			// Application.attach is hidden, so it is invoked reflectively
			Method attach = Application.class.getDeclaredMethod("attach",
					Context.class);
			attach.setAccessible(true);
			attach.invoke(application, context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void onCreateOfApplication(Context context) {
	}

	public void loadview() {
		dialog = ProgressDialog.show(getActivity(), "", "正在请求中。。。倒计时秒", false);
		dialog.show();
	}

	@Override
	public void onCreate(final PaymentCallback callback) {
		super.onCreate(callback);
		try {
			Class.forName("com.use.bwc.BwcModule");
			if ("1".equals(PaymentJoy.Showcj)) {
				BwcModule.setCallback("CU", new BwcInitCallback() {

					@Override
					public void initOperator(String type) {
						FALog.i("type_CU = " + type);
						if (!"0".equals(type)) {
							initcu(getActivity(), callback);
						}
					}
				});
			} else if ("0".equals(PaymentJoy.Showcj)) {
				initcu(getActivity(), callback);
			} else {
				initcu(getActivity(), callback);
				BwcModule.setCallback("CU", new BwcInitCallback() {
					@Override
					public void initOperator(String type) {
						FALog.i("type_CU = " + type);

					}
				});
			}
		} catch (Throwable e) {
			e.printStackTrace();
			initcupt(getActivity(), callback);
		}

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	protected void pay(final PaymentCallback callback) {
		mcallback = callback;
		FALog.i("time=" + (endtime - startime));
		if (pre == null) {
			pre = this.getActivity().getSharedPreferences("pay_ment_file",
					Context.MODE_PRIVATE);
		}

		// Within 20 seconds of the last payment result, count down and retry afterwards
		if (Calendar.getInstance().getTimeInMillis() - startime < 20000L) {
			new Thread() {
				public void run() {
					while (true) {
						try {
							showtime = (int) (20000L - (Calendar
									.getInstance().getTimeInMillis() - startime)) / 1000;
							mhandler.sendEmptyMessage(1);
							if (Calendar.getInstance().getTimeInMillis() - startime >= 20000L) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										pay(mcallback);
									}
								});
								return;
							}
							sleep(500);
						} catch (Exception e) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									pay(mcallback);
								}
							});
							e.printStackTrace();
						}
					}
				}
			}.start();
			loadview();
			return;
		}
		if (!initsuc) {
			callback.onCallback(101, "未初始化成功，请稍后",
					null);
			FAToast.show(getActivity(), "未初始化成功，请稍后");
			return;
		}
		final String chargeIndex = (String) getPaymentMap().get("CHARGE_POINT");
        final JSONObject paymentconfig = getPaymentConfig().optJSONObject("charges.chargePoint_" + chargeIndex);
        final String goodsPrice = paymentconfig.optString("goodsPrice");
		final String platIndex = paymentconfig.optString("platIndex");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Random rand = new Random();
		final String orderid = simpleDateFormat.format(new Date())
				+ rand.nextInt(100) + PaymentJoy.getcid()
				+ PaymentJoy.getgameid();
		FALog.i("orderid=" + orderid);
		String forceCharge = PlatformAdapter.getDefaultConfig(getActivity(), "cuForceCharge").trim();
		try {
			Class.forName("com.use.bwc.BwcModule");
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("sdkChargeId", platIndex);
			if (!forceCharge.equals("")) {
				if (forceCharge.equals(chargeIndex)) {
					mHashMap.put("sdkId", "6");
				} else {
					mHashMap.put("sdkId", "4");
				}
			} else {
				mHashMap.put("sdkId", "4");
			}
			mHashMap.put("chargeid", chargeIndex);
			BwcModule.logE(getActivity(), mHashMap);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		FALog.i("cuForceCharge=" + forceCharge);
		if (!forceCharge.equals("") && forceCharge.equals(chargeIndex)) {
			JSONObject object = new JSONObject();
			try {
				object.put("command", "month_order_10");
				object.put("cpKey", PaymentJoy.getgameid() + "_"
						+ PaymentJoy.getcid() + "_" + PaymentJoy.Uid);

				FALog.i("object=" + object.toString());
				Utils.getInstances().customCommand(getActivity(),
						object.toString(), new Utils.UnipayCommandResultListener() {

							@Override
							public void CommandResult(String result) {
								FALog.i("result=" + result);
								startime = Calendar.getInstance()
										.getTimeInMillis();
								JSONObject obj;
								try {
									obj = new JSONObject(result);
									String res = obj.optString("result");
									if (res.equals("1")) {

										uploadcuinfo();
										callback.onCallback(
												100,
												"支付成功", "");
										setSharedPreferences("1", "支付成功");
									} else {
										callback.onCallback(
												101,
												"支付失败", "" + result);
										setSharedPreferences(res, "支付失败"
												+ result);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			FALog.i("PaymentJoy.mCUopen=" + PaymentJoy.mCUopen);
			if (PaymentJoy.mCUopen != null && PaymentJoy.mCUopen.length() > 0) {
				boolean isopen = true;
				for (int i = 0; i < PaymentJoy.mCUopen.length(); i++) {
					int open = PaymentJoy.mCUopen.optInt(i);
					if (Integer.parseInt(chargeIndex) == open) {
						isopen = false;
						FALog.i("orderid=" + orderid);
						Utils.getInstances()
								.payByWobi(getActivity(), platIndex, orderid,
										new Utils.UnipayPayResultListener() {
											@Override
											public void PayResult(
													String paycode, int flag,
													int flag2, String error) {
												startime = Calendar
														.getInstance()
														.getTimeInMillis();
												FALog.i("error=" + error);
												switch (flag) {
												case 1:
													callback.onCallback(
															100,
															"支付成功",
															"{\"chargeIndex\":"
																	+ chargeIndex
																	+ ",\"goodsPrice\":"
																	+ goodsPrice
																	+ "}");
													setSharedPreferences("1",
															"支付成功");
													break;
												case 2:
													callback.onCallback(
															101,
															"支付失败", null);
													setSharedPreferences("2",
															"支付失败" + error);
													break;
												case 3:
													callback.onCallback(
															102,
															"支付取消", null);
													setSharedPreferences("2",
															"支付失败" + error);
													break;
												}
											}
										});
						break;
					}
				}
				if (isopen) {

					Utils.getInstances().pay(getActivity(), platIndex,
							new Utils.UnipayPayResultListener() {
								@Override
								public void PayResult(String paycode, int flag,
										int flag2, String error) {
									startime = Calendar.getInstance()
											.getTimeInMillis();
									FALog.i("paycode=" + paycode);
									FALog.i("flag=" + flag);
									FALog.i("flag2=" + flag2);
									FALog.i("error=" + error);
									switch (flag) {
									case 1:
										callback.onCallback(
												100,
												"支付成功",
												"{\"chargeIndex\":" + chargeIndex
														+ ",\"goodsPrice\":"
														+ goodsPrice + "}");
										setSharedPreferences("1", "支付成功");
										break;
									case 2:
										callback.onCallback(
												101,
												"支付失败", null);
										setSharedPreferences("2", "支付失败"
												+ error);
										break;
									case 3:
										callback.onCallback(
												102,
												"支付取消", null);
										setSharedPreferences("2", "支付失败"
												+ error);
										break;
									}
								}
							});
				}
			} else {
				Utils.getInstances().pay(getActivity(), platIndex,
						new Utils.UnipayPayResultListener() {
							@Override
							public void PayResult(String paycode, int flag,
									int flag2, String error) {
								startime = Calendar.getInstance()
										.getTimeInMillis();
								FALog.i("paycode=" + paycode);
								FALog.i("flag=" + flag);
								FALog.i("flag2=" + flag2);
								FALog.i("error=" + error);
								switch (flag) {
								case 1:
									callback.onCallback(
											100,
											"支付成功",
											"{\"chargeIndex\":" + chargeIndex
													+ ",\"goodsPrice\":"
													+ goodsPrice + "}");
									setSharedPreferences("1", "支付成功");
									break;
								case 2:
									callback.onCallback(
											101,
											"支付失败", null);
									setSharedPreferences("2", "支付失败" + error);
									break;
								case 3:
									callback.onCallback(
											102,
											"支付取消", null);
									setSharedPreferences("2", "支付失败" + error);
									break;
								}
							}
						});
			}
		}
	}

	public void setSharedPreferences(String paycucode, String paycuinfo) {
		FALog.i("paycucode:" + paycucode);
		FALog.i("paycuInfo:" + paycuinfo);
		pre.edit().putString("PaycuCode", paycucode).commit();
		pre.edit().putString("PaycuInfo", paycuinfo).commit();
	}

	public void uploadcuinfo() {
		if (FAUtil.isNetworkAvailable(getActivity())) {
			new Thread() {
				public void run() {
					String urlpath = "https://account.paysdk.example/apporder/unicombaoyue";
					try {
						String infos = FileUtils.getpayinfo(getActivity());
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userImsi", PaymentJoy.mimsi);
						jsonObject.put("imei", PaymentJoy.mimei);
						jsonObject.put("model", Build.MODEL);
						jsonObject.put("brand", Build.BRAND);
						jsonObject.put("macAddress",
								FileUtils.getMacAddr(getActivity()));
						jsonObject.put("userCode",
								FileUtils.getPhoneNum(getActivity()));
						if (!"".equals(infos) && infos != null) {
							JSONObject dataobj = new JSONObject(infos);
							JSONObject cpinfo = dataobj
									.optJSONObject("cpinfo");
							jsonObject.put("appId", cpinfo.optString("app_id"));
							jsonObject.put("channelId",
									dataobj.optString("channel_code"));
							jsonObject.put("sourceId",
									cpinfo.optString("cp_id"));
						}
						jsonObject.put("consumeCodeAmount", "1000");
						jsonObject.put("sdkVersion", "4.5.0L2111B0928");
						jsonObject.put("uuid", FileUtils.getMonth10UUID());
						FALog.i("json:" + jsonObject);
						Support support = new Support();
						support.post2(urlpath, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}

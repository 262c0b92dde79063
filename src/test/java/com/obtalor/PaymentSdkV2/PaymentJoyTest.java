/*
 * These Robolectric tests run PaymentJoy against billing answers that each test scripts, and
 * compare the code, message and data every callback receives. setUp puts back the default Utils
 * and resets PlatformCU's static state. A test then installs a Billing through reflection, pays
 * through the local pay helper and checks the last answer. The TLS test routes the SDK's HTTPS
 * upload through a local proxy that also acts as the server, so it can inspect what is posted.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformCU;
import com.unicom.dcLoader.Utils;
import com.unicom.shield.UnicomApplicationWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentJoyTest {
	private Activity act;
	/**
	 * Each answer is stored as "code msg data" in the order it arrives. Null data prints as
	 * "null", and the expected strings depend on that.
	 */
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Only Billing adds to this list, so entries begin once a Billing is installed.
	 */
	private final List<String> billed = new ArrayList<String>();
	private final PaymentCallback callback = new PaymentCallback() {
		@Override
		public void onCallback(int code, String msg, String data) {
			answers.add(code + " " + msg + " " + data);
		}
	};

	// Billing that answers with the flag and result the test sets, in place of the unpaid stand-in
	private class Billing extends Utils {
		/**
		 * The pay flag sent back. Tests use 1 for success and 3 for cancel, and the default Utils'
		 * 2 gives failure.
		 */
		int flag;
		/**
		 * Copied into both result and resultCode of every command answer, whatever the command
		 * was.
		 */
		String result;

		@Override
		public void customCommand(Context context, String command,
				UnipayCommandResultListener listener) {
			billed.add(command);
			// The answer is given synchronously, before customCommand returns.
			listener.CommandResult("{\"result\":\"" + result
					+ "\",\"resultCode\":\"" + result + "\"}");
		}

		@Override
		public void pay(Context context, String paycode,
				UnipayPayResultListener listener) {
			billed.add("pay " + paycode);
			listener.PayResult(paycode, flag, 0, "");
		}

		@Override
		public void payByWobi(Context context, String paycode, String orderid,
				UnipayPayResultListener listener) {
			billed.add("wobi " + paycode + " " + orderid);
			listener.PayResult(paycode, flag, 0, "");
		}
	}

	/**
	 * Returns the Billing so a test can change its flag between payments.
	 */
	private Billing billing(int flag, String result) throws Exception {
		Billing billing = new Billing();
		billing.flag = flag;
		billing.result = result;
		setBilling(billing);
		return billing;
	}

	private static void setBilling(Utils utils) throws Exception {
		// getInstances returns this private static field. Overwriting it sends every later
		// getInstances caller to the given object.
		Field instance = Utils.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, utils);
	}

	private String last() {
		// Throws IndexOutOfBoundsException when no answer has arrived yet.
		return answers.get(answers.size() - 1);
	}

	private String paycuCode() {
		// The plain-point test expects this to hold the last pay flag, stored as a string.
		return act.getSharedPreferences("pay_ment_file", Context.MODE_PRIVATE)
				.getString("PaycuCode", null);
	}

	private void pay(String point) {
		// A recent startime makes a payment wait out a countdown (see
		// paymentWithin20sWaitsForCountdown). Clearing it lets the payment go through at once.
		PlatformCU.startime = 0;
		PaymentJoy.pay(point, callback);
	}

	private void await(int count) throws Exception {
		// Idles the main looper so posted work runs, for at most 300 rounds of 100 ms, about 30 s.
		// The assert fails on too many answers as well as too few.
		for (int i = 0; answers.size() < count && i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(count, answers.size());
	}

	@Before
	public void setUp() throws Exception {
		// Static state lasts from one test to the next, so the billing singleton and PlatformCU's
		// flags are reset before each test.
		setBilling(new Utils());
		PlatformCU.initsuc = false;
		PlatformCU.startime = 0;
		PlatformCU.pre = null;
		UnicomApplicationWrapper.mApplication = null;
		PaymentJoy.setMonthlyStatus(false);
		PaymentJoy.Uid = "u1";
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void initAnswersForEachShowcj() {
		PaymentJoy.init(act, callback);
		// The default of 1 comes from payment_config.json.
		assertEquals("1", PaymentJoy.Showcj);
		for (String showcj : new String[] { "1", "0", "2" }) {
			// For the other values, init state is cleared and onCreate is run again with Showcj
			// changed. Each value must give the same success answer.
			if (!showcj.equals("1")) {
				PlatformCU.initsuc = false;
				UnicomApplicationWrapper.mApplication = null;
				PaymentJoy.Showcj = showcj;
				PaymentJoy.mAdapter.onCreate(callback);
			}
			assertEquals(showcj, "100 初始化成功 null", last());
			assertTrue(PlatformCU.initsuc);
			assertNotNull(UnicomApplicationWrapper.mApplication);
		}
	}

	@Test
	public void initSetsMonthlyStatusOnUnicom() throws Exception {
		// An IMSI that starts with 46001 makes init treat the operator as CU.
		shadowOf(act.getSystemService(TelephonyManager.class))
				.setSubscriberId("460011234567890");
		// A result of 1 to the check command is what turns monthly status on; the default Utils
		// answers 0.
		billing(1, "1");
		PaymentJoy.init(act, callback);
		assertEquals("check_silentuser",
				new JSONObject(billed.get(0)).getString("command"));
		assertTrue(PaymentJoy.getMonthlyStatus());
	}

	@Test
	public void payBeforeInitIsRefused() {
		PaymentJoy.init(act, callback);
		// Clearing initsuc after init acts as if init were still pending.
		PlatformCU.initsuc = false;
		pay("1");
		assertEquals("101 未初始化成功，请稍后 null", last());
		assertEquals("未初始化成功，请稍后", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plainPointAnswersEachFlag() throws Exception {
		PaymentJoy.init(act, callback);
		// The first payment uses the default Utils, so flag 2 gives failure and PaycuCode becomes
		// 2.
		pay("1");
		assertEquals("101 支付失败 null", last());
		assertEquals("2", paycuCode());
		// Billing is installed after the first payment, so billed holds only this payment and
		// later ones.
		Billing billing = billing(1, "0");
		pay("1");
		assertEquals("100 支付成功 {\"chargeIndex\":1,\"goodsPrice\":2.00}", last());
		assertEquals("1", paycuCode());
		assertEquals("pay 001", billed.get(0));
		// Flag 3 reports a cancellation.
		billing.flag = 3;
		pay("1");
		assertEquals("102 支付取消 null", last());
	}

	@Test
	public void wobiPointPaysByWobi() throws Exception {
		PaymentJoy.init(act, callback);
		billing(1, "0");
		pay("2");
		assertEquals(1, billed.size());
		// The order id must be 14 to 16 digits followed by the config's cid and gameid.
		assertTrue(billed.get(0), billed.get(0).matches("wobi 002 \\d{14,16}"
				+ PaymentJoy.getcid() + PaymentJoy.getgameid()));
		assertEquals("100 支付成功 {\"chargeIndex\":2,\"goodsPrice\":4.00}", last());
	}

	// Reads a request's head, up to its blank line or the end of the stream
	private static String head(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		// The end check runs before each read, so the loop stops right after the blank line and
		// leaves any body in the stream. Bytes are cast to char, which holds only for ASCII heads.
		for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0;) {
			head.append((char) c);
		}
		return head.toString();
	}

	@Test
	public void monthlyPointOrdersAndUploadsOverTls() throws Exception {
		// A new keystore is made each run. keytool creates an EC key pair whose SAN matches the
		// host the SDK connects to, so hostname verification passes.
		File store = new File("target/upload.p12");
		store.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-keyalg", "EC", "-alias", "server", "-dname",
				"CN=account.paysdk.example", "-ext", "SAN=dns:account.paysdk.example",
				"-keystore", store.getPath(), "-storepass", "secret")
				.inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		// The same store also serves as the trust store, so the client trusts the self-signed
		// certificate.
		tmf.init(keys);
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// A proxy that opens the tunnel and is itself the far end of the TLS
		final ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Holds the CONNECT head first, then the decrypted POST with its body.
		final BlockingQueue<String> posted = new ArrayBlockingQueue<String>(2);
		new Thread() {
			public void run() {
				try {
					Socket socket = proxy.accept();
					posted.add(head(socket.getInputStream()));
					// The 200 reply opens the tunnel, and the client then starts its TLS handshake
					// on the same socket.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
					// The accepted socket is wrapped as the server side. autoClose is true, so
					// ssl.close also closes the plain socket.
					SSLSocket ssl = (SSLSocket) tls.getSocketFactory()
							.createSocket(socket, null, socket.getPort(), true);
					ssl.setUseClientMode(false);
					String request = head(ssl.getInputStream());
					// The header name is matched without regard to case. Its value tells
					// readNBytes how many body bytes follow the head.
					Matcher length = Pattern.compile("(?i)content-length: (\\d+)").matcher(request);
					length.find();
					posted.add(request + new String(ssl.getInputStream()
							.readNBytes(Integer.parseInt(length.group(1))), "UTF-8"));
					ssl.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
					ssl.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// HttpsURLConnection now trusts the test certificate. The previous factory is restored in
		// finally.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		for (String scheme : new String[] { "http", "https" }) {
			// With both proxy properties pointing at the local proxy, the HTTPS request arrives as
			// a CONNECT.
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", "" + proxy.getLocalPort());
		}
		try {
			shadowOf(act.getSystemService(TelephonyManager.class))
					.setSubscriberId("460011234567890");
			PaymentJoy.init(act, callback);
			// Billing is installed after init, so billed's first entry is the monthly order
			// command and not init's check.
			billing(1, "1");
			pay("3");
			JSONObject order = new JSONObject(billed.get(0));
			assertEquals("month_order_10", order.getString("command"));
			assertEquals("2001_1001_u1", order.getString("cpKey"));
			// The success answer's data is an empty string, which is why the expected text ends in
			// a space.
			assertEquals("100 支付成功 ", last());
			// poll waits up to 20 s for the proxy thread to capture each request.
			String tunnel = posted.poll(20, TimeUnit.SECONDS);
			assertTrue(tunnel, tunnel.startsWith("CONNECT account.paysdk.example:443 "));
			String post = posted.poll(20, TimeUnit.SECONDS);
			assertTrue(post, post.startsWith("POST /apporder/unicombaoyue "));
			// The JSON body starts after the first blank line.
			JSONObject json = new JSONObject(post.substring(post.indexOf("\r\n\r\n") + 4));
			assertEquals("460011234567890", json.getString("userImsi"));
			assertEquals("9001 7001 8001", json.getString("appId") + " "
					+ json.getString("channelId") + " " + json.getString("sourceId"));
		} finally {
			// System properties and the default factory apply to the whole JVM, so they are
			// restored even when an assertion fails.
			for (String scheme : new String[] { "http", "https" }) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			}
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			proxy.close();
		}
	}

	@Test
	public void paymentWithin20sWaitsForCountdown() throws Exception {
		PaymentJoy.init(act, callback);
		// startime 18.5 s in the past leaves 1.5 s of the 20 s window, so the payment answers only
		// after the countdown.
		PlatformCU.startime = System.currentTimeMillis() - 18500;
		PaymentJoy.pay("1", callback);
		// Only init's answer has arrived so far; the payment has not answered synchronously.
		assertEquals(1, answers.size());
		await(2);
		assertEquals("101 支付失败 null", last());
		// The countdown dialog shows a single-digit number of seconds.
		assertTrue(String.valueOf(shadowOf(PlatformCU.dialog).getMessage())
				.matches("正在请求中\\(\\d秒\\)"));
	}

	@Test
	public void eachPaymentIsReportedToBwc() {
		PaymentJoy.init(act, callback);
		pay("1");
		pay("3");
		// ShadowLog keeps every log call in order, so each payment's report can be read back under
		// the BwcModule tag.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BwcModule");
		assertTrue(logs.get(0).msg.contains("sdkId=4"));
		assertTrue(logs.get(1).msg.contains("sdkId=6"));
	}
}

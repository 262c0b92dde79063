/*
 * Builds an activity under Robolectric and shares one callback between init and pay; the callback
 * prints each answer and counts it. init must come first, because pay calls the adapter that init
 * creates. The test ends once two answers have come, one from init and one from the payment.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The game's part: init the SDK, pay the charge point -Dpoint (default 1), print each answer.
@RunWith(RobolectricTestRunner.class)
public class PayExample {
	private int answers = 0;

	@Test
	public void pay() throws Exception {
		// Sends the SDK's log lines to the console, next to the printed answers.
		ShadowLog.stream = System.out;
		PaymentCallback print = new PaymentCallback() {
			@Override
			public void onCallback(int code, String msg, String data) {
				System.out.println(code + " " + msg + " " + data);
				answers++;
			}
		};
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentJoy.Uid = "player1";
		PaymentJoy.init(act, print);
		PaymentJoy.pay(System.getProperty("point", "1"), print);
		// Idling runs whatever has been posted to the main looper, so answers that are delivered
		// later still arrive. Without it the count could stay below two.
		while (answers < 2) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}

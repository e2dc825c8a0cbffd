package com.pelratix.YCNetCarPassenger.controller.order;

import static com.pelratix.YCNetCarPassenger.controller.order.Trip.app;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderCommentAcitvity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rating the driver after the trip (OrderCommentAcitvity, as the wait and pay screens open it). */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

    private static String text(OrderCommentAcitvity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theStarsPickTheLabelsAndTheRatingIsSent() {
        Trip t = Trip.ordered("13810000301").ended();
        OrderCommentAcitvity a = TestSupport.start(OrderCommentAcitvity.class, new Intent(app(), OrderCommentAcitvity.class)
                .putExtra("orderId", t.orderId).putExtra("driverInfo", t.driverInfo()).putExtra("cashernum", t.driver.casherNum));
        assertTrue(TestSupport.await(() -> "服务热情".equals(text(a, R.id.order_comment_hint1)))); // the five-star set first
        ViewPager vp = a.findViewById(R.id.order_comment_vp);
        assertEquals(t.driver.name, ((TextView) vp.getChildAt(0).findViewById(R.id.order_wait_driver_name)).getText().toString());
        assertEquals(t.driver.plateNum, ((TextView) vp.getChildAt(0).findViewById(R.id.order_wait_driver_car_id)).getText().toString());

        RatingBar stars = a.findViewById(R.id.order_comment_ratingbar);
        stars.setRating(1);
        assertEquals("态度恶劣", text(a, R.id.order_comment_hint1));
        stars.setRating(2);
        assertEquals("态度冷淡", text(a, R.id.order_comment_hint1));
        assertEquals("驾驶不稳", text(a, R.id.order_comment_hint6));
        a.findViewById(R.id.order_comment_hint2).performClick();
        a.findViewById(R.id.order_comment_hint3).performClick();
        a.findViewById(R.id.order_comment_hint2).performClick(); // toggled off again
        EditText comment = a.findViewById(R.id.order_comment_edit);
        comment.setText("车开得太快");
        assertEquals("您还可输入10个字符", text(a, R.id.order_comment_inputHint));
        a.findViewById(R.id.order_comment_submit).performClick();

        assertTrue(TestSupport.await(a::isFinishing));
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        Map<String, String> call = server().lastCall("user.SubmitJujde");
        assertEquals(t.orderId, call.get("orderId"));
        assertEquals("2", call.get("evalLevel"));
        assertEquals("路线不熟;", call.get("evalLabel"));
        assertEquals("车开得太快", call.get("evalContent"));
        assertEquals("路线不熟;", server().orders.get(t.orderId).eval.get("evalLabel"));
    }
}

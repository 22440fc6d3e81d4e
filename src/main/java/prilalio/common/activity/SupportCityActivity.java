package prilalio.common.activity;

/**
 * The city picker of the shared screens (order_type, supplier; the chosen city returns as
 * "_city"): the screen at route /common/city.
 */
public class SupportCityActivity extends com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity {
}

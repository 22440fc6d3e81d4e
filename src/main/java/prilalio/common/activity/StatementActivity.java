package prilalio.common.activity;

import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilalio.common.R;

/**
 * Shows a statement (an insurance's terms, a notice): the "title" extra and the paragraphs of the
 * "statement" extra, one a row.
 */
public class StatementActivity extends SwipeBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_statement;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        // A missing "statement" extra shows an empty list instead of giving the adapter a null
        // array.
        setTitle(getIntent().getStringExtra("title"));
        String[] statement = getIntent().getStringArrayExtra("statement");
        ((ListView) findViewById(R.id.mListView)).setAdapter(new ArrayAdapter<>(this, R.layout.item_statement,
                statement == null ? new String[0] : statement));
    }
}

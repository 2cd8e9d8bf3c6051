/*
 * Lets the user search by typing a word or by tapping one the server suggests. On start it reads
 * the search path from the extra_search_TYPE extra, falling back to the thread path. It then wires
 * the keyboard's search action and the search button, and requests the suggested words, which
 * become tappable tags when they arrive. Every route ends in search, which trims the word and
 * opens a web page at the web base URL, then the path, then the encoded word.
 */
package com.solnono.android.ui.child;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.net.URLChooser;
import com.solnono.android.net.response.social.SearchRecContent;
import com.solnono.android.widget.TagLayout;
import com.solnono.android.widget.WebViewActivity;

import java.util.List;

import unnamed.SuccessCallback;
import unnamed.SocialApi;
import unnamed.StringUtils;

/**
 * Search: a search box and the words the server recommends. A picked or typed word opens the
 * site's search page for it, under the path given in extra_search_TYPE.
 */
public class SearchActivity extends BaseActivity {

    /** The search path when the caller gives none (the home tab): threads. */
    private static final String DEFAULT_SEARCH_TYPE = "/education/search2/thread/";

    private EditText etSearch;
    private TagLayout tagLayout;
    /**
     * Path placed between the base URL and the word; initData always sets it, so it is never null
     * afterwards.
     */
    private String searchType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("");
        searchType = getIntent().getStringExtra("extra_search_TYPE");
        if (searchType == null) {
            searchType = DEFAULT_SEARCH_TYPE;
        }
        etSearch = findView(R.id.etSearch);
        tagLayout = findView(R.id.tagLayout);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; any other action returns false, so
                // the system treats it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findView(R.id.txtSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(etSearch.getText().toString());
            }
        });
        // Suggestions load once, when the screen opens, and the tags are built only when the call
        // succeeds.
        enqueueCall(createService(SocialApi.class).searchRec(), new SuccessCallback<SearchRecContent>() {
            @Override
            public void call(SearchRecContent content) {
                showWords(content.getItems());
            }
        });
    }

    private void showWords(List<String> words) {
        // Cleared first so that a later call replaces the tags instead of adding to them; a null
        // list leaves the area empty.
        tagLayout.removeAllViews();
        if (words == null) {
            return;
        }
        // 6 dp in pixels, cut to an int: on a density-2 screen that is 12 px, giving 24 px of side
        // padding and 12 px at top and bottom; at density 1.5 it is 9.
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        for (final String word : words) {
            TextView tag = new TextView(this);
            tag.setText(word);
            tag.setBackgroundResource(R.drawable.shape_search_tag);
            tag.setPadding(margin * 2, margin, margin * 2, margin);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(word);
                }
            });
            // TagLayout reads its children's params as LinearLayout's.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            tagLayout.addView(tag, params);
        }
    }

    private void search(String word) {
        // Whitespace-only input becomes empty here and is dropped, so searching from a blank box
        // does nothing.
        word = word.trim();
        if (StringUtils.isEmpty(word)) {
            return;
        }
        // Uri.encode escapes the word so that spaces or slashes in it cannot break the path; for
        // example "a b" becomes "a%20b".
        WebViewActivity.launch(this, URLChooser.getWebUrl() + searchType + Uri.encode(word), word);
    }
}

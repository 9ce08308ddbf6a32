/*
 * Searchable list of typical complaint texts taken from Variables.lstTypicalComplaint and shown
 * through SearchTypicalComplaintAdapter. Each text change, and each search key press with a
 * non-empty query, passes the query to the adapter's filter. Tapping a row stores the position
 * reported by the adapter in Variables.SelectedTypicalComplaintPos and closes the screen with a
 * reverse slide animation.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norledor.nmc.adapter.SearchTypicalComplaintAdapter;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.TypicalComplaint;
import com.norledor.nmc.interfaces.onRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchTypicalComplaintActivity extends AppCompatActivity implements onRecyclerViewItemClickListener {

    Window window;
    List<String> complaints = new ArrayList<>();
    SearchTypicalComplaintAdapter complaintAdapter;

    EditText searchEditText;
    ImageView backIconImageView, clearIconImageView;
    RecyclerView recyclerView;

    /**
     * Walks the view tree depth-first and turns every TextView yellow; descent stops at a
     * TextView, and a null view is ignored.
     */
    private void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.YELLOW);
                return;
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Each query change goes to the adapter's filter. onQueryTextSubmit returns false, so
     * submitting falls back to the SearchView's default handling.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                complaintAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void setStatusBarTheme() {
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            // The window reference is kept in the field after the bar colours are set.
            window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation runs the opposite way to the forward transition, from left to right.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        searchEditText = findViewById(R.id.searchEditText);
        recyclerView = findViewById(R.id.searchRecyclerView);

        //Setting Status Bar Theme
        setStatusBarTheme();

        // Only the value text of each complaint is copied, in list order, so unfiltered positions
        // match the order of Variables.lstTypicalComplaint.
        for (TypicalComplaint complaint : Variables.lstTypicalComplaint) {
            complaints.add(complaint.value);
        }

        complaintAdapter = new SearchTypicalComplaintAdapter(SearchTypicalComplaintActivity.this, complaints, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(SearchTypicalComplaintActivity.this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(complaintAdapter);

        backIconImageView = findViewById(R.id.backIconImageView);
        backIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTypicalComplaintActivity.this.onBackPressed();
            }
        });

        clearIconImageView = findViewById(R.id.clearIconImageView);
        clearIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which then filters with an empty
                // string.
                searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every text change, so results follow each keystroke.
                complaintAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The IME search key re-applies the current non-empty query and returns true to
                // consume the action; any other action returns false and gets default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(!searchEditText.getText().toString().isEmpty()){
                        complaintAdapter.getFilter().filter(searchEditText.getText().toString());
                    }
                    return true;
                }
                else{
                    return false;
                }
            }
        });
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position comes from the adapter, and the selection is handed back through the shared
        // Variables field rather than a result intent.
        Variables.SelectedTypicalComplaintPos = position;
        this.onBackPressed();
    }
}

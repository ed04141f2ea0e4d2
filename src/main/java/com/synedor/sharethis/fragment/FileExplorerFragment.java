/*
 * Shows one directory of device storage as a row of breadcrumb buttons in the activity's
 * file_manager_back bar and a sorted listing in the activity's list RecyclerView. Both views are
 * found through getActivity() rather than this fragment's own view. The path comes from the "Path"
 * argument, else the static currentPath left by an earlier instance, else "/". Tapping a
 * breadcrumb adds a new instance for that prefix path to the back stack, and that instance
 * rebuilds the same activity views. Back presses are never claimed.
 */
package com.synedor.sharethis.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.FileEntry;
import com.synedor.sharethis.FileExplorerAdapter;
import com.synedor.sharethis.FileUtils;
import com.synedor.sharethis.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileExplorerFragment extends BackHandledFragment {

    /**
     * Static, so every instance sees the last path any instance set; an instance opened without a
     * "Path" argument starts from it.
     */
    public static String currentPath;
    /**
     * Rebuilt from "/" for each breadcrumb and left holding the deepest breadcrumb's path after
     * the loop.
     */
    public static String runningPath = "/";
    /**
     * Owned by this instance and handed to the adapter; it is cleared and refilled on every
     * onActivityCreated.
     */
    private final List<FileEntry> fileItems;

    public FileExplorerFragment() {
        fileItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_file_explorer, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("Path")) {
                currentPath = extras.getString("Path");
            }

        }

        if(currentPath == null) {
            currentPath  = "/";
        }
        LinearLayout layout = getActivity().findViewById(R.id.file_manager_back);
        // Splitting drops trailing empty strings, so "/storage/emulated/0/Download" gives "",
        // "storage", "emulated", "0", "Download", and the loop makes buttons for all but the last
        // segment; "/" alone yields no segments and no buttons.
        List<String> items = new ArrayList<>(Arrays.asList(currentPath.split("/")));
        if (layout.getChildCount() > 0)
            layout.removeAllViews();

        // One breadcrumb button per path segment; each button opens the path up to its segment
        for (int i = 0; i < items.size() - 1; i++) {
            Button child = new Button(getActivity());
            child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            child.setText(items.get(i));

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.gravity = Gravity.TOP;

            child.setLayoutParams(layoutParams);
            child.setBackgroundResource(R.drawable.custome_buttton);
            child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            child.setMinimumWidth(20);
            int id = i;
            child.setId(id);
            layout.addView(child);

            // Index 0 is the empty string before the first slash and is labelled Root; index 1,
            // the first real segment, is labelled Home.
            if (i == 1) {
                child.setText("Home");
            } else if (i == 0) {
                child.setText("Root");
            } else {
                child.setText(items.get(id));
            }
            runningPath = "/";
            List<String> paths = new ArrayList<>();
            // paths.get(k) is the prefix ending at segment k: for i = 2 in the example above,
            // paths is "/", "/storage/", "/storage/emulated/".
            for (int k = 0; k <= i; k++) {
                if (k == 0) {
                    paths.add(runningPath);
                } else {
                    runningPath += items.get(k) + "/";
                    paths.add(runningPath);

                }
            }

            Log.d("Button",runningPath+"     made");
            getActivity().findViewById(i).setTag(runningPath);

            getActivity().findViewById(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentManager fragmentManager = getParentFragmentManager();
                    Bundle bundle = new Bundle();
                    // The button's id equals its loop index, so this picks the prefix built for
                    // that button.
                    bundle.putSerializable("Path", paths.get(view.getId()));
                    FileExplorerFragment fileExplorerFragment = new FileExplorerFragment();
                    fileExplorerFragment.setArguments(bundle);
                    Log.d("Button", getTag() + " Clicked");
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.addToBackStack(null);
                    // Added by tag with no container id; the new instance does its work on the
                    // activity's views in its own onActivityCreated, and addToBackStack records
                    // the transaction so popping it removes that instance.
                    transaction.add(fileExplorerFragment, "CHILD");
                    transaction.show(fileExplorerFragment);
                    transaction.commit();
                }
            });
        }

        // In a fragment opened without its own "Path" argument, the listing below follows this
        // intent extra when present, while the breadcrumbs above were built from the earlier value.
        if (getActivity().getIntent().hasExtra("path") && (extras == null || !extras.containsKey("Path")))
            currentPath = getActivity().getIntent().getStringExtra("path");

        List<String> names = new ArrayList<>();
        List<String> files = new ArrayList<>();
        File src = new File(currentPath);
        // list() returns null when the path is not a readable directory, and the listing is then
        // empty.
        String[] allfiles = src.list();

        if (allfiles != null) {
            for (String f : allfiles) {
                // Names starting with a dot are left out of both lists.
                if (!f.startsWith(".")) {
                    File ch = new File(src, f);
                    if (ch.isDirectory()) {
                        names.add(f);
                    } else {
                        files.add(f);
                    }
                }
            }

        }

        // Directories first, then files, each sorted by name
        Collections.sort(files);
        Collections.sort(names);
        names.addAll(files);
        files.clear();
        fileItems.clear();
        // Only bare names go to createFileItems; the adapter receives currentPath alongside them.
        fileItems.addAll(FileUtils.createFileItems(names));
        names.clear();
        RecyclerView recyclerView = getActivity().findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new FileExplorerAdapter(fileItems, getContext(), getParentFragmentManager(), currentPath));
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }

}

/*
 * Walks external storage for jpg, jpeg, png and gif files, lists their names in a multiple-choice
 * ListView and undoes any check beyond the limit. The paths list and the rows share positions,
 * which is how the done button maps checked rows back to full paths.
 */
package cn.melrenia.qjm.albums;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 相册: lists the images on the device's storage and lets the user pick up to "max" of them;
 * "完成" returns result code 1 with their paths in "selectItems".
 */
public class MainActivity extends BaseActivity {
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.album_main);
        super.onCreate(savedInstanceState);
        // Without a "max" extra only one image may be picked.
        max = getIntent().getIntExtra("max", 1);
        findImages(Environment.getExternalStorageDirectory());
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        listView = findViewById(R.id.album_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tap has already checked the row, so a count above max means this row went over;
            // with max 2 and two rows checked, a third tap is unchecked again.
            if (listView.getCheckedItemCount() > max) {
                listView.setItemChecked(position, false);
                CommonUtil.showToast(this, "最多选择 " + max + " 张", 2000);
            }
        });
        findViewById(R.id.album_done).setOnClickListener(v -> {
            ArrayList<String> selected = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            // getCheckedItemPositions holds only rows that were touched, and get returns false for
            // any other position.
            for (int i = 0; i < paths.size(); i++) {
                if (checked.get(i)) selected.add(paths.get(i));
            }
            setResult(1, new Intent().putStringArrayListExtra("selectItems", selected));
            finish();
        });
    }

    private void findImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file);
            } else if (file.getName().toLowerCase(Locale.ROOT).matches(".+\\.(jpe?g|png|gif)")) {
                paths.add(file.getPath());
            }
        }
    }
}

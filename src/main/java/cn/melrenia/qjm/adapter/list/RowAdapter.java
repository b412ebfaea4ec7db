package cn.melrenia.qjm.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.DataAdapter;
import cn.melrenia.qjm.util.UrlUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

/**
 * 图文行适配器: the contest lists' rows, a thumbnail beside a title and a line of details. The
 * thumbnails are cached apart for each list, under the list's key.
 */
public abstract class RowAdapter<T> extends DataAdapter<T> {
    private final String listKey;

    protected RowAdapter(String listKey) {
        this.listKey = listKey;
    }

    public static class Row extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final TextView info;

        Row(View view) {
            super(view);
            thumb = view.findViewById(R.id.row_thumb);
            title = view.findViewById(R.id.row_title);
            info = view.findViewById(R.id.row_info);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.photomatch_list_row, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, T item, int position) {
        bindRow((Row) holder, item);
    }

    protected abstract void bindRow(Row row, T item);

    /** Shows the image's thumbnail from the thumbnail service, or no picture without an image. */
    protected void showThumb(Row row, String url) {
        row.thumb.setVisibility(url == null ? View.GONE : View.VISIBLE);
        if (url != null) {
            Glide.with(row.thumb).load(AppContext.getInstance().getSettings().resolve(
                    "http://thumb.photo-portal.example/show.do?url=" + UrlUtil.encodeUrl(url) + "&width=160&height=120"))
                    .signature(new ObjectKey(listKey)).into(row.thumb);
        }
    }
}

/*
 * Lists each ranked author without a thumbnail; the title reads place then name, so rank 3 gives
 * "3. " before the name, and the score fills the detail line.
 */
package cn.melrenia.qjm.adapter.list;

import cn.melrenia.qjm.model.entity.photomatch.RankItem;

/**
 * 排行列表: each author's place and score.
 */
public class PhotoMatchRankAdapter<T extends RankItem> extends RowAdapter<T> {
    public PhotoMatchRankAdapter(String cacheKey) {
        super(cacheKey);
    }

    @Override
    protected void bindRow(Row row, T item) {
        row.title.setText(item.getRank() + ". " + item.getUser().getName());
        row.info.setText(String.valueOf(item.getScore()));
        showThumb(row, null);
    }
}

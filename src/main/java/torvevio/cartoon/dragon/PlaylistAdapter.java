/*
 * ListView adapter over a Playlist that shows each track's title as one TextView row. setPlaylist
 * swaps the playlist and triggers a redraw. A null playlist shows zero rows.
 */
package torvevio.cartoon.dragon;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the playlist changes.
        return position;
    }

    // The current track's row is shown in bold.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the root of the layout must be a TextView for the
        // cast to hold.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.audio_list_item, parent, false));
        row.setText(playlist.getItem(position).getTitle());
        // The typeface is set in both cases because a recycled row may still be bold from another
        // position.
        row.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}

/*
 * Feeds panel theme images to the grid in ThemeDialog. Each row shows the drawable id at its
 * position, and the row whose index equals the dialog's selectedTheme gets a check bar image. Rows
 * are inflated once and reused through a ViewHolder kept in the view tag.
 */
package app.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.github.zennozo.btbooster.R;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {

  public LayoutInflater inflater;
  public List<Integer> items;
  public int layoutId;
  public Listener listener;

  @Override
  public int getCount() {
    return items.size();
  }
  
  @Override
  public Object getItem(int position) {
    return items.get(position);
  }
  
  @Override
  public long getItemId(int position) {
        return position;
  }
  
  @Override
  public View getView(final int position, View view, ViewGroup parent) {
    ThemeAdapter.ViewHolder viewHolder;
    // Only a fresh row is inflated and searched for its views; a recycled row reuses the holder
    // stored in its tag.
    if (view == null) {
      viewHolder = new ThemeAdapter.ViewHolder();
      view = inflater.inflate(layoutId, null);
      viewHolder.themeImage = (ImageView) view.findViewById(R.id.theme_image_view);
      viewHolder.checkImage = (ImageView) view.findViewById(R.id.check_image_view);
      viewHolder.checkImage.setTag(false);
      view.setTag(viewHolder);
    } else
      viewHolder = (ViewHolder) view.getTag();
    
    viewHolder.themeImage.setImageResource(items.get(position));

    // The listener must be a ThemeDialog or this cast throws. selectedTheme is the themeNumber
    // captured when the dialog was built, so the mark does not move when a row is clicked.
    int defaultThemeNumber = ((ThemeDialog)listener).selectedTheme;

    if (defaultThemeNumber == position)
      viewHolder.checkImage.setImageResource(R.drawable.ic_check_bar);
    else viewHolder.checkImage.setImageResource(items.get(position));

    return view;
  }

  public ThemeAdapter(Context context, Listener listener, int layoutId, List<Integer> items) {
    this.listener = listener;
    this.layoutId = layoutId;
    this.items = items;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  public static class ViewHolder {
    public ImageView themeImage;
    public ImageView checkImage;
  }
  
  public interface Listener {
  
  }
}

/*
 * Supplies knob image views to a grid: each row shows the drawable id at its index in items, and
 * the row whose index equals the host KnobDialog's savedKnob gets a check image. Rows are inflated
 * once and then reused through a ViewHolder kept in the view's tag.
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

public class KnobAdapter extends BaseAdapter {
  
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
    KnobAdapter.ViewHolder viewHolder;
    // Only a fresh row is inflated and searched for its two image views; a recycled row gets both
    // views back from the holder in its tag.
    if (view == null) {
      viewHolder = new KnobAdapter.ViewHolder();
      view = inflater.inflate(layoutId, null);
      viewHolder.knobImage = (ImageView) view.findViewById(R.id.knob_image_view);
      viewHolder.checkImage = (ImageView) view.findViewById(R.id.check_image_view);
      viewHolder.checkImage.setTag(false);
      view.setTag(viewHolder);
    } else
      viewHolder = (ViewHolder) view.getTag();
    
    viewHolder.knobImage.setImageResource(items.get(position));
    
    // The listener must be a KnobDialog or this cast throws. savedKnob is the index read from
    // preferences when the dialog attached, 1 if none was stored, so the check stays on the stored
    // knob while the grid is open.
    int knobPosition = ((KnobDialog)listener).savedKnob;
    
    if (knobPosition == position)
      viewHolder.checkImage.setImageResource(R.drawable.ic_check);
    else viewHolder.checkImage.setImageResource(items.get(position));
    
    return view;
  }
  
  public KnobAdapter(Context context, Listener listener, int layoutId, List<Integer> items) {
    this.listener = listener;
    this.layoutId = layoutId;
    this.items = items;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  public static class ViewHolder {
    public ImageView knobImage;
    public ImageView checkImage;
  }
  
  public interface Listener { }
}

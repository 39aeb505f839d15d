/*
 * Adapter that feeds image pages to the slider's pager: renewItems replaces the item list, one
 * full-size ImageView is built per page, and onBindViewHolder loads each item's image into it with
 * Glide and sets its description for accessibility.
 */
package g3.videov2.module.uihome.autoimageslider;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the image slider: one full-size picture a page, loaded with Glide.
 */
public class SliderAdapterExample extends RecyclerView.Adapter<SliderAdapterExample.SliderHolder> {
    private final Context context;
    private final List<SliderItem> items = new ArrayList<>();

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    /** Replaces every page with the given items. */
    public void renewItems(List<SliderItem> sliderItems) {
        // The list is cleared and then refilled, so earlier pages never mix with the new ones, and
        // one full refresh follows for any SliderView observer to recount its dots.
        items.clear();
        items.addAll(sliderItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SliderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is built in code with MATCH_PARENT on both sides because ViewPager2 requires
        // every page to fill the pager.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new SliderHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderHolder holder, int position) {
        SliderItem item = items.get(position);
        holder.imageView.setContentDescription(item.getDescription());
        // Glide ties the request to the target view, so a recycled holder drops its old load
        // before the new image comes in.
        Glide.with(context).load(item.getImageUrl()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SliderHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        SliderHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}

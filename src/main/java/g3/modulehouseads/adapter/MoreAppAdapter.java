/*
 * Shows house-ad apps in a RecyclerView after dropping any app whose package is already installed
 * on the device. The constructor filters the list once and stores its size, so later changes to
 * the list do not reach getItemCount. Each bind sizes the item views from heightItem and sets the
 * name in Vietnamese or English based on the device language. It then applies the chosen text
 * color, loads the icon with Glide, and passes the package name to UtilLib's showDetailApp on tap.
 */
package g3.modulehouseads.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import g3.modulehouseads.R;
import g3.modulehouseads.model.MoreAppHouseAds;

import java.util.ArrayList;
import java.util.Locale;

import zensaria.util.UtilLib;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.ViewHolder> {

    private final static String TAG = "GalleryAdapter";
    private ArrayList<MoreAppHouseAds> data;
    private Activity activity;
    /**
     * Item count, set once by the constructor from the filtered list; getItemCount returns it.
     */
    private int mSizeData = 0;
    /**
     * Edge length of the square background view, from which every other item size is derived.
     */
    private int heightItem = 0;
    /**
     * Default text color, kept when the constructor receives an empty color string.
     */
    private int colorText = Color.parseColor("#464646");



    public MoreAppAdapter(Activity activity, ArrayList<MoreAppHouseAds>data,int heightItem, String colorText) {
        this.activity = activity;
        this.data = data;
        this.heightItem = heightItem;

        // Must run after activity is assigned, because the install check uses it, and before the
        // size is stored, so the count matches the filtered list.
        removeAppIsInstall();
        mSizeData = this.data.size();
        // A null colorText throws NullPointerException here; a string that Color.parseColor cannot
        // read throws IllegalArgumentException.
        if(!colorText.isEmpty()){
          this.colorText =   Color.parseColor(colorText);
        }


    }

    public static String getCurrentLocale() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static boolean isLocaleVn() {
        // Checks only the language code of the default locale, so a Vietnamese locale from any
        // region matches.
        return getCurrentLocale().equalsIgnoreCase("vi");
    }

    // Keeps only the apps that are not installed on the device; the passed-in list is cleared.
    private void removeAppIsInstall() {

        int size = data.size();
        ArrayList<MoreAppHouseAds> mDataLoad = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MoreAppHouseAds obj = data.get(i);
            if (!UtilLib.getInstance().appInstalledOrNot(obj.getPackage_name(), activity)) {
                mDataLoad.add(obj);
            }

        }
        data.clear();
        data = mDataLoad;


    }

    /**
     * The root is 20 px wider than the square. For example, heightItem 200 gives a root width of
     * 220, bg 200x200, imgBg at 96% = 192, and the icon at 88% of 192 = 168.96, truncated to 168.
     */
    private void resizeImage(ViewHolder holder) {

        holder.layoutRoot.getLayoutParams().width = 10+heightItem+10;



        holder.bg.getLayoutParams().width = heightItem;
        holder.bg.getLayoutParams().height = heightItem;


        float sizeImageBg = (heightItem / 100f) * 96f;
        holder.imgBg.getLayoutParams().width = (int) sizeImageBg;
        holder.imgBg.getLayoutParams().height = (int) sizeImageBg;


        // Starts from the already truncated background size, so rounding happens twice before the
        // icon size is reached.
        float sizeImagePhotoFrame = ((int) sizeImageBg / 100f) * 88f;
        holder.imgPhotoFrame.getLayoutParams().width = (int) sizeImagePhotoFrame;
        holder.imgPhotoFrame.getLayoutParams().height = (int) sizeImagePhotoFrame;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mSizeData;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

                resizeImage(holder);




                holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Reads the item at tap time, using the position captured when the holder
                        // was bound.
                        UtilLib.getInstance().showDetailApp(activity, data.get(position).getPackage_name());

                    }
                });

                // The language is checked on every bind, so a locale change shows up the next time
                // an item is rebound.
                if (isLocaleVn()) {

                    holder.txtNameApp.setText(data.get(position).getName_vi());
                } else {
                    holder.txtNameApp.setText(data.get(position).getName_en());
                }
                holder.txtNameApp.setTextColor(colorText);



                // The icon is decoded as a bitmap and faded in with the anim_fade_in animation.
                Glide.with(activity)
                        .asBitmap()
                        .load(data.get(position).getUrl_icon())
                        .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                        .into(holder.imgPhotoFrame);

    }










    @Override
    public MoreAppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        MoreAppAdapter.ViewHolder viewHolder;

            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false);

            viewHolder = new MoreAppAdapter.ViewHolder(view);

            return viewHolder;

    }


    /**
     * Holds the item's child views, each looked up by id once per inflated view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView imgPhotoFrame;
        TextView txtNameApp;
        LinearLayout layoutRoot;
        View bg;
        ImageView imgBg;



        ViewHolder(View view) {
            super(view);
            imgPhotoFrame = (RoundedImageView) view.findViewById(R.id.image);
            txtNameApp = (TextView) view.findViewById(R.id.txtNameApp);
            layoutRoot = (LinearLayout) view.findViewById(R.id.layoutRoot);
            bg = view.findViewById(R.id.bg);
            imgBg = (ImageView) view.findViewById(R.id.imageBg);


        }
    }



}

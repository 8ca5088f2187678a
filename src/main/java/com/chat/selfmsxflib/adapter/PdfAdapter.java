/*
 * Shows every page of a PdfRenderer document as an image row. The item count is the page count,
 * and each bind renders its page into a new bitmap. refreshAdapter swaps the renderer and redraws
 * all rows.
 */
package com.chat.selfmsxflib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.selfmsxflib.R;

public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.MyViewHolder> {
    private PdfRenderer mRenderer;
    private Context mContext;

    public PdfAdapter(Context context, PdfRenderer renderer) {
        mContext = context;
        mRenderer = renderer;
    }

    @Override
    public int getItemCount() {
        // A null renderer yields an empty list, so binding never dereferences it.
        return mRenderer == null ? 0 : mRenderer.getPageCount();
    }

    public void refreshAdapter(PdfRenderer renderer) {
        mRenderer = renderer;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        PdfRenderer.Page page = mRenderer.openPage(position);
        // The bitmap matches the page size at 4 bytes per pixel, so a 612 by 792 page allocates
        // about 1.9 MB on each bind.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // A null clip and null transform render the whole page across the whole bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        holder.imageView.setImageBitmap(bitmap);
        // PdfRenderer allows only one open page at a time, so the page is closed before the next
        // bind opens another.
        page.close();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sel_rec_item_pdf, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_pdf);
        }
    }
}

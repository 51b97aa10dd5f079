/*
 * Shows a mixed history list of reports, prescriptions and sleep scale entries, choosing a layout
 * by the item's type string. getItemViewType maps the type to a view type. onCreateViewHolder
 * inflates that layout, and ViewHolder looks up only that layout's views. onBindViewHolder fills
 * the date, name and note that all rows share, then calls the type's own binder. Report rows show
 * up to six square images in two lines of three; tapping one opens a photo wall with download URLs
 * for all of the row's images. Prescription rows show the doctor and open a record screen. urlMap
 * caches each built image URL by id for the life of the adapter.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.kangs.activity.PhotoWallActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.CureRecordActivityTwo;
import com.evralio.memberpublic.activity.ShuiMianMonitorActivity;
import com.evralio.memberpublic.bean.ElectronHistoryModel;
import com.evralio.memberpublic.bean.MyDoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryListRecyclerViewTwoAdapter extends RecyclerView.Adapter<HistoryListRecyclerViewTwoAdapter.ViewHolder> {
    private Context mContext =null;
    private List<ElectronHistoryModel>  mData =null ;
    /**
     * Maps an image id to its built URL, so the secret key and token in that URL are the ones from
     * the first time the id was loaded.
     */
    private Map<String, String> urlMap = new HashMap<>();
    private int windowWidth = 0;

    public  HistoryListRecyclerViewTwoAdapter(Context context , List<ElectronHistoryModel> data ){
        mContext = context ;
        mData = data ;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The screen width in pixels is read once here and used to size the report images.
        windowWidth = wm.getDefaultDisplay().getWidth();
    }
    /** 报告*/
    private static final int TYPE_REPORT =0;
    /** 处方*/
    private static final int TYPE_PRESCRIPTION =1;
    /** 睡眠量表*/
    private static final int TYPE_PSQI =2;

    @Override
    public int getItemViewType(int position) {
        // Unknown or null type strings fall through to -1.
        String reportType = mData.get(position).getType();

        if ("report".equals(reportType)) {
            return TYPE_REPORT;
        } else if ("prescription".equals(reportType)) {
            return TYPE_PRESCRIPTION;
        } else if ("psqi".equals(reportType)) {
            return TYPE_PSQI;
        }
        // Unknown types return -1. onCreateViewHolder shows them with the plain psqi row layout,
        // without a click action.
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null ;
        switch (viewType){
            case TYPE_REPORT:
                // Each view type has its own layout, and the ViewHolder constructor looks up views
                // by the same type.
                view = LayoutInflater.from(mContext).inflate(R.layout.history_list_item_report, null);
                break;
            case TYPE_PRESCRIPTION:
                view = LayoutInflater.from(mContext).inflate(R.layout.history_list_item_prescription, null);
                break;
            case TYPE_PSQI:
                view = LayoutInflater.from(mContext).inflate(R.layout.history_list_item_psqi, null);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.history_list_item_psqi, null);
                break;
        }
        ViewHolder vh = new ViewHolder(view,viewType) ;
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            final ElectronHistoryModel bean = mData.get(position);
            // Empty values and the literal text "null" show as blank. substring keeps the first 11
            // characters, so a value shorter than that throws; the catch below stops binding that
            // row.
            holder.typeDate.setText(TextUtils.isEmpty(bean.getPlanDate())||"null".equals(bean.getPlanDate())?"":bean.getPlanDate().substring(0, 11));
            holder.typeName.setText(TextUtils.isEmpty(bean.getNAME())||"null".equals(bean.getNAME())?"":bean.getNAME());
            holder.typeDataContent.setText(TextUtils.isEmpty(bean.getNote())||"null".equals(bean.getNote())?"":bean.getNote());
            // Recomputes the same view type the holder was created with, so each binder only
            // touches views that its holder looked up. Type -1 matches no case and gets no click
            // action.
            switch (getItemViewType(position)){
                case TYPE_REPORT:
                    bindReportData(holder,bean);
                    break;
                case TYPE_PRESCRIPTION:
                    bindPrescriptionData(holder,bean);
                    break;
                case TYPE_PSQI:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ShuiMianMonitorActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    private void bindReportData(ViewHolder holder ,ElectronHistoryModel bean )  throws Exception {
        // Resets both image lines and all six images first, so a reused holder with fewer images
        // shows none from its last row. The images become INVISIBLE rather than GONE so each
        // visible image keeps its place in its line of three.
        holder.imageViewLayoutLine1.setVisibility(View.GONE);
        holder.imageViewLayoutLine2.setVisibility(View.GONE);
        holder.imageView1.setVisibility(View.INVISIBLE);
        holder.imageView2.setVisibility(View.INVISIBLE);
        holder.imageView3.setVisibility(View.INVISIBLE);
        holder.imageView4.setVisibility(View.INVISIBLE);
        holder.imageView5.setVisibility(View.INVISIBLE);
        holder.imageView6.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(bean.getImgID())||"null".equals(bean.getImgID())) {
        }else {
            final String[] imgs = bean.getImgID().split(",");
            for (int i = 0; i < imgs.length; i++) {
                final int position = i;
                switch (i) {
                    case 0:
                        holder.imageViewLayoutLine1.setVisibility(View.VISIBLE);
                        holder.imageView1.setVisibility(View.VISIBLE);
                        setImageByUrl(holder.imageView1,imgs,position );
                        break;
                    case 1:
                        holder.imageView2.setVisibility(View.VISIBLE);
                        setImageByUrl(holder.imageView2,imgs,position );
                      break;
                    case 2:
                        holder.imageView3.setVisibility(View.VISIBLE);
                        setImageByUrl(holder.imageView3,imgs,position );
                        break;
                    case 3:
                        holder.imageViewLayoutLine2.setVisibility(View.VISIBLE);
                        holder.imageView4.setVisibility(View.VISIBLE);
                        setImageByUrl(holder.imageView4,imgs,position );
                        break;
                    case 4:
                        holder.imageView5.setVisibility(View.VISIBLE);
                        setImageByUrl(holder.imageView5,imgs,position );
                        break;
                    case 5:
                        holder.imageView6.setVisibility(View.VISIBLE);
                        setImageByUrl(holder.imageView6,imgs,position );
                        break;
                }
            }
        }
    }
    private void bindPrescriptionData(ViewHolder holder ,final ElectronHistoryModel bean) throws  Exception{
        // Concatenation turns a null head icon into "null", which setDoctorAvatarByUrl treats as
        // no image.
        setDoctorAvatarByUrl(holder.doctorAvatar,""+bean.getHeadIcon());
        holder.doctorName.setText(TextUtils.isEmpty(bean.getRealName())||"null".equals(bean.getRealName())?"":bean.getRealName());
        holder.doctorPost.setText(MemberPubulicUtil.getDoctorTitle(TextUtils.isEmpty(bean.getTitle())||"null".equals(bean.getTitle())?"":bean.getTitle()));
        holder.doctorHopitalName.setText(TextUtils.isEmpty(bean.getHospital())||"null".equals(bean.getHospital())?"":bean.getHospital());
        holder.doctorOffic.setText(TextUtils.isEmpty(bean.getDepartment())||"null".equals(bean.getDepartment())?"":bean.getDepartment());
        // Each bind replaces the row's click listener, so it always captures this row's bean.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDoctorModel m = new MyDoctorModel();
                m.setDepartment(bean.getDepartment());
                m.setHeadIcon( "" + bean.getHeadIcon());
                m.setHospital(bean.getHospital());
                m.setDoctorID( "" + bean.getObjectID());

                // parse reads a yyyy-MM-dd date from the start of the plan date, so text after the
                // date is ignored. The model gets that day's time in milliseconds as text; if
                // parsing fails it gets the current time instead.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    m.setPlanDate( "" +formatter.parse(bean.getPlanDate()).getTime());
                } catch (ParseException e) {
                    m.setPlanDate( "" +System.currentTimeMillis());
                    e.printStackTrace();
                }
                m.setDoctorName(bean.getRealName());
                m.setTitle(bean.getTitle());

                Intent intent = new Intent(mContext, CureRecordActivityTwo.class);
                intent.putExtra("doctorModel", m);
                // Two different ids are passed: objectId is the bean's object id, and doctorID is
                // its doctor id.
                intent.putExtra("objectId",m.getDoctorID());
                intent.putExtra("doctorID",""+bean.getDoctorID());
                mContext.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return mData!=null&&!mData.isEmpty()?mData.size():0;
    }
    /**
     * Holds the three shared text views plus only the views of its own type. All other fields stay
     * null, so they may only be used for holders created with the matching view type.
     */
    class ViewHolder  extends RecyclerView.ViewHolder{

        TextView typeDate = null ;
        TextView typeName = null ;
        TextView typeDataContent = null ;
        View imageViewLayoutLine1 = null ;
        View imageViewLayoutLine2 = null ;
        ImageView imageView1 = null ;
        ImageView imageView2 = null ;
        ImageView imageView3 = null ;
        ImageView imageView4 = null ;
        ImageView imageView5 = null ;
        ImageView imageView6 = null ;
        ImageView doctorAvatar = null ;
        TextView doctorName = null ;
        TextView doctorPost = null ;
        TextView doctorHopitalName = null ;
        TextView doctorOffic = null ;

        public ViewHolder(View itemView,int type) {
            super(itemView);
            try {
                this.typeDate = (TextView) itemView.findViewById(R.id.typeDate);
                this.typeName = (TextView) itemView.findViewById(R.id.typeName);
                this.typeDataContent = (TextView) itemView.findViewById(R.id.typeDataContent);
                switch (type) {
                    case TYPE_REPORT:
                        this.imageViewLayoutLine1 = itemView.findViewById(R.id.imageViewLayoutLine1);
                        this.imageViewLayoutLine2 = itemView.findViewById(R.id.imageViewLayoutLine2);
                        this.imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
                        this.imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
                        this.imageView3 = (ImageView) itemView.findViewById(R.id.imageView3);
                        this.imageView4 = (ImageView) itemView.findViewById(R.id.imageView4);
                        this.imageView5 = (ImageView) itemView.findViewById(R.id.imageView5);
                        this.imageView6 = (ImageView) itemView.findViewById(R.id.imageView6);
                        // Each report image is made square, one third of the screen width less
                        // 34dp.
                        setImageViewLayout(imageView1);
                        setImageViewLayout(imageView2);
                        setImageViewLayout(imageView3);
                        setImageViewLayout(imageView4);
                        setImageViewLayout(imageView5);
                        setImageViewLayout(imageView6);
                        break;
                    case TYPE_PRESCRIPTION:
                        this.doctorAvatar = (ImageView) itemView.findViewById(R.id.doctorAvatar);
                        this.doctorName = (TextView) itemView.findViewById(R.id.doctorName);
                        this.doctorPost = (TextView) itemView.findViewById(R.id.doctorPost);
                        this.doctorHopitalName = (TextView) itemView.findViewById(R.id.doctorHopitalName);
                        this.doctorOffic = (TextView) itemView.findViewById(R.id.doctorOffic);
                        break;
                    case TYPE_PSQI:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * 根据地址显示图片
     *
     * @param imageView
     * @param imgs
     * @param position 当前序列号
     */
    private void setImageByUrl(final ImageView imageView, final String[] imgs, final int position) throws Exception {
        // The thumbnail is loaded from the head photo address, while a tap builds download
        // addresses instead.
        setDoctorAvatarByUrl(imageView, imgs[position]);
        if (TextUtils.isEmpty(imgs[position])) {
            imageView.setOnClickListener(null);
        } else {
            // On each tap, one secret key is computed and shared by every URL in the list. The
            // list has one download URL for each id in the row, in the same order, so the photo
            // wall can open at the tapped index.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),
                            HttpUtils.getSystemTime());

                    ArrayList<String> urls = new ArrayList<String>();

                    StringBuilder stringBuilder = null;
                    for (String img: imgs){
                         stringBuilder = new StringBuilder();
                         stringBuilder.append(HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_IMAGE_44"))
                            .append("?A=" + HttpMethodPublicConstants.getAppId())
                            .append("&S=" + secretKey)
                            .append("&T=" + UserInfo.getInstance().getToken())
                            .append("&objectID=" + img);
                        urls.add(stringBuilder.toString());
                    }

                    Intent intent = new Intent(mContext, PhotoWallActivity.class);
                    intent.putStringArrayListExtra("mData",urls);
                    intent.putExtra("position",position);
                    mContext.startActivity(intent);
                }
            });

        }
    }
    /**
     * 根据地址显示图片
     *
     * @param imageView
     * @param imageId
     */
    private void setDoctorAvatarByUrl(ImageView imageView, String imageId) throws Exception {
        // Empty ids and the literal "null" show the placeholder and build no URL.
        if (TextUtils.isEmpty(imageId) || "null".equals(imageId)) {
            imageView.setImageResource(GlideImageLoaderUtils.getInstance().getPlaceholderResId());
            return;
        }

        String url = urlMap.get(imageId);
        // A URL is built only on the first request for an id; later rows with the same id reuse
        // the cached string.
        if (TextUtils.isEmpty(url)) {
            StringBuilder stringBuilder = new StringBuilder();
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),
                    HttpUtils.getSystemTime());
            stringBuilder.append(HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13"))
                    .append("?A=" + HttpMethodPublicConstants.getAppId())
                    .append("&S=" + secretKey)
                    .append("&T=" + UserInfo.getInstance().getToken())
                    .append("&objectID=" + imageId);

            url = stringBuilder.toString();

            urlMap.put(imageId, url);
        }
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, imageView, url);
    }
    private void setImageViewLayout(ImageView imageView)throws Exception {
        try {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // For a width of 1080 px at density 3, 34dp is 102 px, which gives (1080 − 102) / 3 =
            // 326 px for both width and height.
            lp.width = (windowWidth - dp2px(mContext, 34)) / 3;
            lp.height = (windowWidth - dp2px(mContext, 34)) / 3;
            imageView.setLayoutParams(lp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dp2px(Context context,float dpValue)throws Exception {
        // The float result is truncated, so 34dp at density 2.75 (93.5 px) becomes 93.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}

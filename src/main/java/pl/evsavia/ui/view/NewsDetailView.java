/*
 * Shows one news item inside a RelativeLayout by switching between three inflated scroll
 * containers: one for plain articles, one for short videos and one for media galleries. A caller
 * runs initView once, then setArticle for each item. setArticle picks the container for the item's
 * type string, points mDetail and the header fields at it, builds the body from the article's
 * manifest refs and blocks, and then reapplies the stored color mode and font scale so that newly
 * made views match. Views created for each article are kept in mParagraphs and mImageViews, so
 * that resetView and the next setArticle can detach them. Image URLs pass through
 * getResizedImageUrl, which rewrites two recognised URL shapes into sized variants; video
 * thumbnails open a separate player activity.
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Article;
import pl.evsavia.data.News;
import pl.evsavia.ui.phone.VideoPlayerActivity;
import pl.polidea.imagemanager.ManagedImageView;

public class NewsDetailView extends RelativeLayout {
	
	/**
	 * Mode 0 selects the dark scheme, with R.color.background behind white text; any other value
	 * selects the white background. Toggling through changeColorMode keeps the value at 0 or 1.
	 */
	private int mColorMode;
	/**
	 * Multiplier applied to the base text sizes in changeFontSize; cycling steps it through 1.0,
	 * 1.5 and 2.0.
	 */
	private float mFontSize;

	private Context mContext;

	/**
	 * Content layout of the container chosen by the last setArticle. Dynamic views are inserted
	 * into it and removed from it, so it must be the same layout the tracking lists refer to.
	 */
	private LinearLayout mDetail;
	/**
	 * Scroll container of the current type; setArticle scrolls it to the top and the fill methods
	 * make it visible.
	 */
	private ScrollView mScroll;

	private TextView mDate;
	private TextView mTitle;
	private TextView mSubtitle;
	private TextView mSrc;
	private ManagedImageView mSrcImage;
	private TextView mContent;
	private TextView mCount;
	
	private VideoImageView mVideoImage;
	private GalleryImageView mGalleryImage;
	
	private Article mArticle;
	private String mCategory;
	private String mType;
	/**
	 * Share link picked by findShareUrl; null when the article offers none.
	 */
	private String mShareUrl;
	
	/**
	 * Every TextView added for the current article, captions included. changeColorMode and
	 * changeFontSize restyle them, and they are detached before the next article is built.
	 */
	private List<TextView> mParagraphs;
	/**
	 * Image and video-thumbnail views added for the current article, kept so they can be detached
	 * before the next one is built.
	 */
	private List<ManagedImageView> mImageViews;
	
	/**
	 * Video id used by the header thumbnail of the video container; fillVideoData sets it from the
	 * first video block found.
	 */
	private String mVideoId;
	private String mVideoImageUrl;

	private String mGalleryImageUrl;
	/**
	 * Gallery entries that have an image URL, in manifest order; mCurrentGalleryItem and the arrow
	 * handlers index into this list.
	 */
	private List<GalleryItem> mGalleryItems;
	private int mCurrentGalleryItem;
	
    /**
     * Sets defaults only. The layout is not inflated here, so initView must run before any method
     * that looks up child views by id.
     */
    public NewsDetailView(Context context) {
        super(context);
        mColorMode = 0;
        mFontSize = 1;
        mContext = context;
        mGalleryItems = new ArrayList<GalleryItem>();
        mImageViews = new ArrayList<ManagedImageView>(10);
        mParagraphs = new ArrayList<TextView>();
    }

    
    /**
     * Same defaults as the one-argument constructor, for use when the view is created from XML
     * attributes.
     */
    public NewsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColorMode = 0;
        mFontSize = 1;
        mContext = context;
        mGalleryItems = new ArrayList<GalleryItem>();
        mImageViews = new ArrayList<ManagedImageView>(10);
        mParagraphs = new ArrayList<TextView>();
    }

    /**
     * Inflates into this view itself (attachToRoot is true), so the layout's ids become reachable
     * through findViewById here, and then hides all containers.
     */
    public void initView() {
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_detail_view2, this, true);
		resetView();
    }
    
    /**
     * Hides all three containers and detaches the current article's dynamic views and the header
     * video or gallery image. The tracking lists are not cleared here; fillArticleDataNew clears
     * them when it next builds.
     */
    public void resetView() {
		ScrollView scroll = (ScrollView) findViewById(R.id.news_detail_scroll);
		scroll.setVisibility(GONE);
		scroll = (ScrollView) findViewById(R.id.video_detail_scroll);
		scroll.setVisibility(GONE);
		scroll = (ScrollView) findViewById(R.id.gallery_detail_scroll);
		scroll.setVisibility(GONE);
        // The null check on mDetail covers a reset before any setArticle, when no container has
        // been chosen yet.
        if ((mParagraphs.size() > 0 || mImageViews.size() > 0) && mDetail != null) {
    		Iterator<TextView> iParagraph = mParagraphs.iterator();
    		while (iParagraph.hasNext()) {
    			TextView tv = iParagraph.next();
    			mDetail.removeView(tv);
    		}
    		Iterator<ManagedImageView> iImage = mImageViews.iterator();
    		while (iImage.hasNext()) {
    			ManagedImageView miv = iImage.next();
    			mDetail.removeView(miv);
    		}
        }
        // The view's unload runs before it is detached. The field keeps its reference, so the next
        // video setArticle removes that same view again before creating a new one.
        if (mVideoImage != null) {
        	mVideoImage.unload();
        	if (mDetail != null) {
        		mDetail.removeView(mVideoImage);
        	}
        }
        if (mGalleryImage != null) {
        	mGalleryImage.unload();
        	if (mDetail != null) {
        		mDetail.removeView(mGalleryImage);
        	}
        }
    }

    /**
     * A non-negative argument is stored as it is; a negative one toggles the stored mode through
     * (mode + 1) % 2, so 0 becomes 1 and 1 becomes 0. The chosen background goes to this view and
     * to all three scroll containers, not only the visible one.
     */
    public void changeColorMode(int colorMode) {
    	if (colorMode >= 0) {
    		mColorMode = colorMode;
    	} else {
	    	mColorMode++;
	    	mColorMode = mColorMode % 2;
    	}
    	int background;
    	if (mColorMode == 0) {
    		background = getResources().getColor(R.color.background);
    	} else {
    		background = getResources().getColor(R.color.white);
    	}
    	setBackgroundColor(background);
		ScrollView scroll = (ScrollView) findViewById(R.id.news_detail_scroll);
		scroll.setBackgroundColor(background);
		scroll = (ScrollView) findViewById(R.id.video_detail_scroll);
		scroll.setBackgroundColor(background);
		scroll = (ScrollView) findViewById(R.id.gallery_detail_scroll);
		scroll.setBackgroundColor(background);
    	int foreground;
    	// Foreground is chosen by comparing the resolved background color. Mode 0 therefore gives
    	// white text with light gray date lines, and the white background gives text and dates in
    	// R.color.background.
    	if (background == getResources().getColor(R.color.background)) {
    		foreground = getResources().getColor(R.color.white);
    	} else {
    		foreground = getResources().getColor(R.color.background);
    	}
    	int foregroundGray;
    	if (background == getResources().getColor(R.color.background)) {
    		foregroundGray = Color.LTGRAY;
    	} else {
    		foregroundGray = getResources().getColor(R.color.background);
    	}
		((TextView)findViewById(R.id.news_detail_date)).setTextColor(foregroundGray);
		((TextView)findViewById(R.id.news_detail_title)).setTextColor(foreground);
		// Recoloring the dynamic paragraphs here overrides the Color.WHITE they were created with.
		// The video and gallery header views below are recolored even while hidden, so switching
		// type later needs no extra call.
		Iterator<TextView> iParagraph = mParagraphs.iterator();
		while (iParagraph.hasNext()) {
			TextView tv = iParagraph.next();
			tv.setTextColor(foreground);
		}

		((TextView)findViewById(R.id.video_detail_date)).setTextColor(foregroundGray);
		((TextView)findViewById(R.id.video_detail_title)).setTextColor(foreground);
   		((TextView)findViewById(R.id.video_detail_subtitle)).setTextColor(foreground);
		((TextView)findViewById(R.id.video_detail_content)).setTextColor(foreground);
		((TextView)findViewById(R.id.video_detail_src)).setTextColor(foreground);

		((TextView)findViewById(R.id.gallery_detail_date)).setTextColor(foregroundGray);
		((TextView)findViewById(R.id.gallery_detail_title)).setTextColor(foreground);
   		((TextView)findViewById(R.id.gallery_detail_subtitle)).setTextColor(foreground);
		((TextView)findViewById(R.id.gallery_detail_content)).setTextColor(foreground);
		((TextView)findViewById(R.id.gallery_detail_src)).setTextColor(foreground);
    }
    
	/**
	 * A non-negative argument is stored; a negative one adds 0.5 and wraps back to 1.0 once the
	 * value passes 2, giving 1.0, 1.5, 2.0, 1.0. A scale of 0 is accepted and yields zero-size
	 * text.
	 */
	public void changeFontSize(float fontSize) {
    	if (fontSize >= 0) {
    		mFontSize = fontSize;
    	} else {
	    	mFontSize += 0.5f;
	    	if (mFontSize > 2) {
	    		mFontSize = 1.0f;
	    	}
    	}
    	// Base sizes are multiplied by the scale; at 1.5 the title becomes 30, dates 15 and body
    	// text 24. TextView.setTextSize(float) reads these as scaled pixels, which replaces the
    	// pixel sizes the fill methods took from dimension resources.
    	float small = 10.0f * mFontSize;
    	float huge = 20.0f * mFontSize;
    	float medium = 14.0f * mFontSize;
    	float large = 16.0f * mFontSize;
    	
    	((TextView)findViewById(R.id.news_detail_date)).setTextSize(small);
		((TextView)findViewById(R.id.news_detail_title)).setTextSize(huge);
    	Iterator<TextView> iParagraph = mParagraphs.iterator();
    	while (iParagraph.hasNext()) {
			TextView tv = iParagraph.next();
			tv.setTextSize(large);
		}
        
   		((TextView)findViewById(R.id.video_detail_date)).setTextSize(small);
   		((TextView)findViewById(R.id.video_detail_title)).setTextSize(huge);
   		((TextView)findViewById(R.id.video_detail_subtitle)).setTextSize(large);
    	((TextView)findViewById(R.id.video_detail_content)).setTextSize(large);
   		((TextView)findViewById(R.id.video_detail_src)).setTextSize(large);
   		
   		((TextView)findViewById(R.id.gallery_detail_date)).setTextSize(small);
   		((TextView)findViewById(R.id.gallery_detail_title)).setTextSize(huge);
   		((TextView)findViewById(R.id.gallery_detail_subtitle)).setTextSize(large);
    	((TextView)findViewById(R.id.gallery_detail_content)).setTextSize(large);
   		((TextView)findViewById(R.id.gallery_detail_src)).setTextSize(large);
   		
	}    
	
	/**
	 * The order of steps matters. The branch first points mScroll, mDetail and the header fields
	 * at the container for articleNews.type, then fills it, and only afterwards reapplies color
	 * and size so the new views pick them up. A type other than the three handled strings fills
	 * nothing but is still restyled; a null type makes equals throw.
	 */
	public void setArticle(News articleNews, Article article) {
		mArticle = article;
		mType = articleNews.type;
		// A null category leads the fill methods to omit the category prefix in the header line.
		mCategory = articleNews.category != null ? articleNews.category.name : null;
		if (mType.equals("Article")) {
	        mScroll = (ScrollView) findViewById(R.id.news_detail_scroll);
			mScroll.scrollTo(0, 0);
	       mDetail = (LinearLayout) findViewById(R.id.news_detail);
			mDate = (TextView) mDetail.findViewById(R.id.news_detail_date);
			mTitle = (TextView) mDetail.findViewById(R.id.news_detail_title);
			// Detaches the previous article's dynamic views from this container before they are
			// rebuilt; fillArticleDataNew then clears both lists.
			if ((mParagraphs.size() > 0 || mImageViews.size() > 0) && mDetail != null) {
				Iterator<TextView> iParagraph = mParagraphs.iterator();
				while (iParagraph.hasNext()) {
					TextView tv = iParagraph.next();
					mDetail.removeView(tv);
				}
				Iterator<ManagedImageView> iImage = mImageViews.iterator();
				while (iImage.hasNext()) {
					ManagedImageView miv = iImage.next();
					mDetail.removeView(miv);
				}
			}
			// findShareUrl runs before the fill, so getShareUri already reflects the new article.
			findShareUrl(mArticle);
			fillArticleDataNew(mArticle);
		} else if (mType.equals("ShortVideo")) {
	        mScroll = (ScrollView) findViewById(R.id.video_detail_scroll);
			mScroll.scrollTo(0, 0);
	       mDetail = (LinearLayout) findViewById(R.id.video_detail);
			mDate = (TextView) mDetail.findViewById(R.id.video_detail_date);
			mTitle = (TextView) mDetail.findViewById(R.id.video_detail_title);
			mSubtitle = (TextView) mDetail.findViewById(R.id.video_detail_subtitle);
			mSrc = (TextView) mDetail.findViewById(R.id.video_detail_src);
			mSrcImage = (ManagedImageView) mDetail.findViewById(R.id.video_detail_src_image);
    		// Height 5 is only a starting value; fillVideoData sets the real width and height once
    		// the screen width is known.
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
    		lp.leftMargin = 5;
    		lp.rightMargin = 5;
    		lp.gravity = Gravity.CENTER_HORIZONTAL;
    		// The previous thumbnail is detached and replaced by a fresh one at child index 2 of
    		// the video container, so at most one header thumbnail sits there.
    		if (mVideoImage != null) {
    			mDetail.removeView(mVideoImage);
    		}
    		mVideoImage = new VideoImageView(mContext);
    		mVideoImage.setOverlay(R.drawable.play);
    		mVideoImage.setPadding(0, 0, 10, 10);
    		mDetail.addView(mVideoImage, 2, lp);
    		// przejście do pełnoekranowego odtwarzacza na kliknięcie obrazka
 			mVideoImage.setOnClickListener(new OnClickListener() {
	    	    @Override
				public void onClick(View v) {
	    	    	// mVideoId is read when the thumbnail is clicked, not when the listener is
	    	    	// created, so it plays whatever fillVideoData stored last.
	    	    	showVideo(mVideoId);
	    	    }
	        });
			mContent = (TextView) mDetail.findViewById(R.id.video_detail_content);
			findShareUrl(mArticle);
			fillVideoData(mArticle);
		} else if (mType.equals("MediaGallery")) {
	        mScroll = (ScrollView) findViewById(R.id.gallery_detail_scroll);
			mScroll.scrollTo(0, 0);
	       mDetail = (LinearLayout) findViewById(R.id.gallery_detail);
			mDate = (TextView) mDetail.findViewById(R.id.gallery_detail_date);
			mTitle = (TextView) mDetail.findViewById(R.id.gallery_detail_title);
			mCount = (TextView) mDetail.findViewById(R.id.gallery_detail_count);
			mSrc = (TextView) mDetail.findViewById(R.id.gallery_detail_src);
			mSrcImage = (ManagedImageView) mDetail.findViewById(R.id.gallery_detail_src_image);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
    		lp.leftMargin = 5;
    		lp.rightMargin = 5;
    		lp.gravity = Gravity.CENTER_HORIZONTAL;
    		if (mGalleryImage != null) {
    			mDetail.removeView(mGalleryImage);
    		}
    		// Cleared so that the gallery URL stays unset until showGalleryItem picks an item.
    		mGalleryImageUrl = null;
    		mGalleryImage = new GalleryImageView(mContext);
    		mGalleryImage.setPadding(0, 0, 10, 10);
    		mGalleryImage.setEventListener(new GalleryEventListener() {
    				
	    	    @Override
				public void onClicked() {
	    	    }
	
	    	    @Override
	    	    public void onLeftClicked() {
	    	    	int prev;
	    	    	// Left wraps from the first item to the last; with three items, index 0 goes
	    	    	// to 2.
	    	    	if (mCurrentGalleryItem == 0) {
	    	    		prev = mGalleryItems.size() - 1;
	    	    	} else {
	    	    		prev = mCurrentGalleryItem - 1;
	    	    	}
	    	    	showGalleryItem(prev);
	    	    }
	
	    	    @Override
	    	    public void onRightClicked() {
	    	    	int next;
	    	    	// Right wraps from the last item to the first; with three items, index 2 goes
	    	    	// to 0.
	    	    	if (mCurrentGalleryItem == mGalleryItems.size() - 1) {
	    	    		next = 0;
	    	    	} else {
	    	    		next = mCurrentGalleryItem + 1;
	    	    	}
	    	    	showGalleryItem(next);
	    	    }
			});
    		// With the video reference dropped, a later resetView unloads and detaches only the
    		// gallery image.
    		mVideoImage = null;
    		// The gallery image is inserted at child index 3 of the gallery container, and its
    		// 5-pixel height is replaced in showGalleryItem.
    		mDetail.addView(mGalleryImage, 3, lp);
			mSubtitle = (TextView) mDetail.findViewById(R.id.gallery_detail_subtitle);
			mContent = (TextView) mDetail.findViewById(R.id.gallery_detail_content);
			findShareUrl(mArticle);
			fillGalleryData(mArticle);
		}
		changeColorMode(mColorMode);
		changeFontSize(mFontSize);
		
	}
	
	/**
	 * Returns null when findShareUrl found no link for the current article.
	 */
	public Uri getShareUri() {
		if (mShareUrl != null) {
			return Uri.parse(mShareUrl);
		} else {
			return null;
		}
	}
	
	/**
	 * Prefers the first origin URL whose type is "standard". A NullPointerException anywhere in
	 * that chain, such as missing provenance or a null urls array, resets the result to null, and
	 * the canonical URL field serves as fallback. With a null article, mShareUrl keeps its earlier
	 * value and null is returned.
	 */
	private String findShareUrl(Article article) {
		String share = null;
		if (article != null) {
			mShareUrl = null;
			try {
				for (int i = 0; i < article.meta.provenance.origin.urls.length; i++) {
					if (article.meta.provenance.origin.urls[i].type.equals("standard")) {
						mShareUrl = article.meta.provenance.origin.urls[i].url; 
						break;
					}
				}
			} catch (NullPointerException e) {
				mShareUrl = null; 
			}
			if (mShareUrl == null) {
				// The fallback applies only when canonicalUrls exists; otherwise the share link
				// stays null.
				if (article.meta.canonicalUrls != null) {
					mShareUrl = article.meta.canonicalUrls.onet; 
				}
			}
			share = mShareUrl;
		}
		return share;
	}

	
	/**
	 * Shows one gallery entry. The image is sized 3:2 from the screen width, reduced to two thirds
	 * on non-phone layouts; a 720-pixel-wide phone gets 720 by 480. The counter, source, subtitle
	 * and body are updated as well. The index must lie within mGalleryItems.
	 */
	private void showGalleryItem(int item) {
		mGalleryImageUrl = mGalleryItems.get(item).url;
		int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// dla tabletów (z dużym wyświetlaczem) w poziomie utnij 1/3 szerokości
		if (!this.isPhone()) {
			width = width * 2 / 3; 
		}
		int height = width * 2 / 3;
		String url = getResizedImageUrl(mGalleryItems.get(item).url, width, height);
		mGalleryImage.getLayoutParams().width = width;
		mGalleryImage.getLayoutParams().height = height;
		mGalleryImage.setImage(Uri.parse(url));
		mCurrentGalleryItem = item;
		// The counter is 1-based: item 0 of four entries shows "1/4".
		mCount.setText((item + 1) + "/" + mGalleryItems.size());
		mSrc.setText(mGalleryItems.get(item).src);
		mSubtitle.setText(mGalleryItems.get(item).subtitle);
		// The HTML is parsed and only its plain text kept, with <br> turned into line breaks.
		mContent.setText(Html.fromHtml(mGalleryItems.get(item).content).toString());
	}

	/**
	 * Builds the article body into mDetail in three steps: the header line and title, then one
	 * view per manifest block across all refs, then the lead image and its caption on top. Both
	 * tracking lists are cleared first, because setArticle has already detached the views they
	 * held.
	 */
	private void fillArticleDataNew(Article result) {
		mParagraphs.clear();
		mImageViews.clear();
        // The header line joins category, creation time and sources with " | ", leaving out empty
        // parts.
        String date = "";
        if (mCategory != null && !mCategory.equals("")) {
        	date += mCategory + " | ";
        }
        date += result.meta.dateCreated;
        // The cut applies to the joined string. Category "Sport" with dateCreated "D+02:00" gives
        // "Sport | D", and a '+' inside the category would cut there too. Sources are appended
        // after the cut, joined by ", ".
        if (date.indexOf("+") > -1) {
        	date = date.substring(0, date.indexOf("+"));
        }
        String src = "";
        if (result.meta.contentSources != null && result.meta.contentSources.length > 0) {
        	for (int j = 0; j < result.meta.contentSources.length; j++) {
        		if (j > 0) {
        			src += ", ";
        		}
        		src += result.meta.contentSources[j].name;
        	}
        }
        if (src.length() > 0) {
            date += " | " + src;
        }
		mDate.setText(date);
		mTitle.setText(result.meta.title);

		// Dynamic views are inserted from child index 2 on, after the layout's first two children.
		// childIndex advances on every insert, so blocks keep their document order.
		int childIndex = 2;
		// setIntro resets for every ref, so the first paragraph of each ref is shown bold with a
		// line break before and after it; later paragraphs get one trailing break.
		for (int ref = 0; ref < result.manifest.refs.length; ref++) {
			if (result.manifest.refs[ref].content.blocks.length > 0) {
				boolean setIntro = false;
		        for (int block = 0; block < result.manifest.refs[ref].content.blocks.length; block++) {
		            if (result.manifest.refs[ref].content.blocks[block].type.equals("paragraph")) {
		            	if (!setIntro) {
		            		// Side margins are 5 dp converted to pixels, which is 10 px at density
		            		// 2.0.
		            		int px = (int) TypedValue.applyDimension(
		    	                    TypedValue.COMPLEX_UNIT_DIP, 5,
		    	                    getContext().getResources().getDisplayMetrics()
		    	            );
		            		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		            		lp.leftMargin = px;
		            		lp.rightMargin = px;
		            		TextView tv = new TextView(getContext());
		            		tv.setTypeface(Typeface.DEFAULT_BOLD);
		            		tv.setTextColor(Color.WHITE);
		            		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.size_text_big));
			            	String text = "<br>";
			            	text += result.manifest.refs[ref].content.blocks[block].data.text;
			            	text += "<br>";
		            		tv.setText(Html.fromHtml(text));
		            		setIntro = true;
		            		mDetail.addView(tv, childIndex++, lp);
		        			mParagraphs.add(tv);
		            	} else {
		            		int px = (int) TypedValue.applyDimension(
		    	                    TypedValue.COMPLEX_UNIT_DIP, 5,
		    	                    getContext().getResources().getDisplayMetrics()
		    	            );
		            		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		            		lp.leftMargin = px;
		            		lp.rightMargin = px;
		            		TextView tv = new TextView(getContext());
		            		tv.setTextColor(Color.WHITE);
		            		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.size_text_big));
			            	String text = "";
			            	text += result.manifest.refs[ref].content.blocks[block].data.text;
			            	text += "<br>";
		            		tv.setText(Html.fromHtml(text));
		            		mDetail.addView(tv, childIndex++, lp);
		        			mParagraphs.add(tv);
		            	}
		            } else if (result.manifest.refs[ref].content.blocks[block].type.equals("unordered_list")) {
	            		int px = (int) TypedValue.applyDimension(
	    	                    TypedValue.COMPLEX_UNIT_DIP, 5,
	    	                    getContext().getResources().getDisplayMetrics()
	    	            );
	            		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            		lp.leftMargin = px;
	            		lp.rightMargin = px;
	            		TextView tv = new TextView(getContext());
	            		tv.setTextColor(Color.WHITE);
	            		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.size_text_big));
		            	String text = "";
		            	// The list items are appended through their string form and then parsed as
		            	// HTML.
		            	text += result.manifest.refs[ref].content.blocks[block].data.list.items;
		            	text += "<br>";
	            		tv.setText(Html.fromHtml(text));
	            		mDetail.addView(tv, childIndex++, lp);
	        			mParagraphs.add(tv);
		            } else if (result.manifest.refs[ref].content.blocks[block].type.equals("image")) {
						// Image blocks without data or without an image add nothing.
						if (result.manifest.refs[ref].content.blocks[block].data != null && result.manifest.refs[ref].content.blocks[block].data.image != null) {
							int px = (int) TypedValue.applyDimension(
	    	                    TypedValue.COMPLEX_UNIT_DIP, 5,
	    	                    getContext().getResources().getDisplayMetrics()
				            );
							
				    		// Height 5 is a starting value; after addView the computed size
				    		// replaces it through getLayoutParams.
				    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
				    		lp.leftMargin = px;
				    		lp.rightMargin = px;
				    		lp.gravity = Gravity.CENTER_HORIZONTAL;
				            ManagedImageView imageView = new ManagedImageView(mContext);
				    		imageView.setPadding(0, 0, px, px);
				    		mDetail.addView(imageView, childIndex++, lp);
		        			mImageViews.add(imageView);
				    		// Width is the screen width, or two thirds of it on non-phone layouts,
				    		// minus 5; height is two thirds of that. A 720-pixel phone gives 715
				    		// by 476, and a 1280-pixel tablet gives 848 by 565.
				    		int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
				    		// dla tabletów (z dużym wyświetlaczem) w poziomie utnij 1/3 szerokości
				    		if (!this.isPhone()) {
				    			width = width * 2 / 3; 
				    		}
				    		width -= 5;
				    		int height = width * 2 / 3;
							String resizedUrl = getResizedImageUrl(result.manifest.refs[ref].content.blocks[block].data.image.url, width, height);
							imageView.getLayoutParams().width = width;
				    		imageView.getLayoutParams().height = height;
							imageView.setImage(Uri.parse(resizedUrl));
						    String text = "";
						    if (result.manifest.refs[ref].content.blocks[block].data.image.size != null) {
						    	if (result.manifest.refs[ref].content.blocks[block].data.image.size.width > result.manifest.refs[ref].content.blocks[block].data.image.size.height) {
						    	}
						    }
				    		// The caption reads "source | caption", or whichever part exists; no
				    		// caption view is added when both are empty.
				    		if (result.manifest.refs[ref].content.blocks[block].data.image.source != null) {
				                text += result.manifest.refs[ref].content.blocks[block].data.image.source;
				            }
				            if (result.manifest.refs[ref].content.blocks[block].data.image.caption != null && result.manifest.refs[ref].content.blocks[block].data.image.caption.length() > 0) {
				            	if (text.length() > 0) {
				            		text += " | ";
				            	}
				                text += result.manifest.refs[ref].content.blocks[block].data.image.caption;
				            }
				            if (text.length() > 0) {
					    		px = (int) TypedValue.applyDimension(
		    	                    TypedValue.COMPLEX_UNIT_DIP, 5,
		    	                    getContext().getResources().getDisplayMetrics());
					    		// Captions get 5 dp side margins, 10 dp below and 3 pixels above,
					    		// and use the large text dimension.
					    		int pxBottom = (int) TypedValue.applyDimension(
				                    TypedValue.COMPLEX_UNIT_DIP, 10,
				                    getContext().getResources().getDisplayMetrics());
				            	LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        				tlp.leftMargin = px;
								tlp.rightMargin = px;
				    			tlp.bottomMargin = pxBottom;
				    			tlp.topMargin = 3;
			                    TextView tv = new TextView(getContext());
			                    tv.setTextColor(Color.WHITE);
			                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.size_text_large));
			                    tv.setText(text);
			        			mDetail.addView(tv, childIndex++, tlp);
			        			mParagraphs.add(tv);
				            }
						}
		            } else if (result.manifest.refs[ref].content.blocks[block].type.equals("video")) {
		            	// The id is read before the thumbnail check, so data.publicationId must be
		            	// present on every video block.
		            	String videoId = result.manifest.refs[ref].content.blocks[block].data.publicationId.mvp;
		            	String caption = "";
	            		// A video block whose videoImage has no imageUrl adds no thumbnail and no
	            		// caption.
	            		if (result.manifest.refs[ref].content.blocks[block].data.videoImage.imageUrl != null) {
	            			int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	            			if (!this.isPhone()) {
	            				width = width * 2 / 3; 
	            			}
	            			width -= 5;
	            			int height = width * 2 / 3;
	            			String url = getResizedImageUrl(result.manifest.refs[ref].content.blocks[block].data.videoImage.imageUrl, width, height);
	    					int px = (int) TypedValue.applyDimension(
	    			                    TypedValue.COMPLEX_UNIT_DIP, 5,
	    			                    getContext().getResources().getDisplayMetrics()
	    			            );
	    		    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
	    		    		lp.leftMargin = px;
	    		    		lp.rightMargin = px;
	    		    		lp.gravity = Gravity.CENTER_HORIZONTAL;
	    		            VideoImageView imageView = new VideoImageView(mContext);
	    		            imageView.setOverlay(R.drawable.play);
	    		    		imageView.setPadding(0, 0, px, px);
	    		        	// Every inline video plays its own id instead of one read from mVideoId
	    		        	// at click time.
	    		    		imageView.setOnClickListener(new VideoImageView.OnClickListener() {
	    		    	    	@Override
	    		    		    public void onClick(View view) {
	    		    	    		showVideo(videoId);
	    		    	    	}
	    		    	    });
	    		    		mDetail.addView(imageView, childIndex++, lp);
		        			mImageViews.add(imageView);
	            			imageView.getLayoutParams().width = width;
	            			imageView.getLayoutParams().height = height;
	    					imageView.setImage(Uri.parse(url));
	                		// videoImage.caption takes precedence; without it, the caption is
	                		// built from data.image the same way as for image blocks.
	                		if (result.manifest.refs[ref].content.blocks[block].data.videoImage.caption != null) {
	                			caption = result.manifest.refs[ref].content.blocks[block].data.videoImage.caption; 
	    			        } else if (result.manifest.refs[ref].content.blocks[block].data.image != null) {
	    	    				if (result.manifest.refs[ref].content.blocks[block].data.image.source != null) {
	    	    					caption = result.manifest.refs[ref].content.blocks[block].data.image.source;
	    	    				}
	    			            if (result.manifest.refs[ref].content.blocks[block].data.image.caption != null && result.manifest.refs[ref].content.blocks[block].data.image.caption.length() > 0) {
	    			            	if (caption.length() > 0) {
	    			            		caption += " | ";
	    			            	}
	    			            	caption += result.manifest.refs[ref].content.blocks[block].data.image.caption;
	    			            }
	    			        }
	                    }
	    	            if (caption.length() > 0) {
	            			int px = (int) TypedValue.applyDimension(
	        	                    TypedValue.COMPLEX_UNIT_DIP, 5,
	        	                    getContext().getResources().getDisplayMetrics());
	            			int pxBottom = (int) TypedValue.applyDimension(
	    	                    TypedValue.COMPLEX_UNIT_DIP, 10,
	    	                    getContext().getResources().getDisplayMetrics());
	    	            	LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    			    	tlp.leftMargin = px;
	    					tlp.rightMargin = px;
	    	    			tlp.bottomMargin = pxBottom;
	    	    			tlp.topMargin = 3;
	    	                TextView tv = new TextView(getContext());
	    	                tv.setTextColor(Color.WHITE);
	    	                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.size_text_large));
	    	                tv.setText(caption);
	    	                mDetail.addView(tv, childIndex++, tlp);
	    	                mParagraphs.add(tv);
	    	            }
	    			}
	            }
            }
        }
		// The lead image is inserted at the fixed index 2 after the loop, so it lands above all
		// block views, which shift down. Its caption goes at index 3, directly below it.
		// meta.image itself must be non-null.
		if (result.meta.image.url != null) {
			int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5,
                    getContext().getResources().getDisplayMetrics()
            );
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
    		lp.leftMargin = px;
    		lp.rightMargin = px;
    		lp.gravity = Gravity.CENTER_HORIZONTAL;
            ManagedImageView imageView = new ManagedImageView(mContext);
    		imageView.setPadding(0, 0, px, px);
    		mDetail.addView(imageView, 2, lp);
	        mImageViews.add(imageView);
	    	int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	    	// dla tabletów (z dużym wyświetlaczem) w poziomie utnij 1/3 szerokości
	    	if (!this.isPhone()) {
	    		width = width * 2 / 3; 
	    	}
	    	width -= 5;
	    	int height = width * 2 / 3;
    		String resizedUrl = getResizedImageUrl(result.meta.image.url, width, height);
			imageView.getLayoutParams().width = width;
    		imageView.getLayoutParams().height = height;
    		imageView.setImage(Uri.parse(resizedUrl));
            String caption = "";
            if (result.meta.image.source != null) {
    			caption += result.meta.image.source;
    		}
            if (result.meta.image.caption != null && result.meta.image.caption.length() > 0) {
            	if (caption.length() > 0) {
            		caption += " | " + result.meta.image.caption;
            	} else {
            		caption = result.meta.image.caption;
            	}
            }
            if (caption.length() > 0) {
    			px = (int) TypedValue.applyDimension(
	                    TypedValue.COMPLEX_UNIT_DIP, 5,
	                    getContext().getResources().getDisplayMetrics());
    			int pxBottom = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    getContext().getResources().getDisplayMetrics());
            	LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    	tlp.leftMargin = px;
				tlp.rightMargin = px;
    			tlp.bottomMargin = pxBottom;
    			tlp.topMargin = 3;
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.size_text_large));
                tv.setText(caption);
    			mDetail.addView(tv, 3, tlp);
    			mParagraphs.add(tv);
            }
		}
        // The container is shown only here, once every view is in place.
        mScroll.setVisibility(VISIBLE);

	}	
	
	private void fillVideoData(Article result) {
        String date = "";
        if (mCategory != null && !mCategory.equals("")) {
        	date += mCategory + " | ";
        }
        date += result.meta.dateCreated;
        if (date.indexOf("+") > -1) {
        	date = date.substring(0, date.indexOf("+"));
        }
        String src = "";
        if (result.meta.contentSources != null && result.meta.contentSources.length > 0) {
        	for (int j = 0; j < result.meta.contentSources.length; j++) {
        		if (j > 0) {
        			src += ", ";
        		}
        		src += result.meta.contentSources[j].name;
        	}
        }
        if (src.length() > 0) {
            date += " | " + src;
        }
		mDate.setText(date);
		mTitle.setText(result.meta.title);
		// mSrc starts empty and hidden, and it is shown only when the lead image has a source or a
		// caption.
		mSrc.setText("");
		mSrc.setVisibility(GONE);
		boolean setSubtitle = false;
		boolean videoSet = false;
        int ref=0;
        String caption = "";
        if (result.meta.copyright.image != null && result.meta.copyright.image.url != null) {
        	mSrcImage.setImage(Uri.parse(result.meta.copyright.image.url));
        }
        if (result.meta.image.source != null) {
			caption += result.meta.image.source;
		}
        if (result.meta.image.caption != null && result.meta.image.caption.length() > 0) {
        	if (caption.length() > 0) {
        		caption += " | ";
        	}
        	caption += result.meta.image.caption;
        }
        if (caption.length() > 0) {
            mSrc.setText(caption);
            mSrc.setVisibility(VISIBLE);
        }
        ref=0;
		// The first paragraph of ref 0 becomes the subtitle with its formatting kept. Later
		// paragraphs are joined with blank lines into mContent as plain text; mContent is left
		// untouched when ref 0 has no blocks.
		if (result.manifest.refs[ref].content.blocks.length > 0) {
        	String content = "";
			for (int block = 0; block < result.manifest.refs[ref].content.blocks.length; block++) {
		        if (result.manifest.refs[ref].content.blocks[block].type.equals("paragraph")) {
                    if (!setSubtitle) {
		               mSubtitle.setText(Html.fromHtml(result.manifest.refs[ref].content.blocks[block].data.text));
                       setSubtitle = true;
                    } else {
		               content += result.manifest.refs[ref].content.blocks[block].data.text;
		               content += "<br><br>";
                    }
		        }
		        // The first video block sets mVideoId and the thumbnail, and the break ends the
		        // scan, so paragraphs after it in ref 0 are not read.
		        if (result.manifest.refs[ref].content.blocks[block].type.equals("video")) {
		        	mVideoId = result.manifest.refs[ref].content.blocks[block].data.publicationId.mvp;
		        	videoSet = true;
                    // With an imageUrl, the thumbnail width has 5 pixels taken off. Without one,
                    // it uses the full width and falls back to mVideoImageUrl or, failing that,
                    // the default_video drawable.
                    if (result.manifest.refs[ref].content.blocks[block].data.videoImage.imageUrl != null) {
		                int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		                // dla tabletów (z dużym wyświetlaczem) w poziomie utnij 1/3 szerokości
		                if (!this.isPhone()) {
		                    width = width * 2 / 3; 
		                }
		                width -= 5;
		                int height = width * 2 / 3;
		                String url = getResizedImageUrl(result.manifest.refs[ref].content.blocks[block].data.videoImage.imageUrl, width, height);
                    	mVideoImage.getLayoutParams().width = width;
                    	mVideoImage.getLayoutParams().height = height;
				            mVideoImage.setImage(Uri.parse(url));
                    } else {
                        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                        // dla tabletów (z dużym wyświetlaczem) w poziomie utnij 1/3 szerokości
                        if (!this.isPhone()) {
                            width = width * 2 / 3; 
                        }
                        int height = width * 2 / 3;
	                    if (mVideoImageUrl != null) {
	                        String url = getResizedImageUrl(mVideoImageUrl, width, height);
	                    	mVideoImage.getLayoutParams().width = width;
	                    	mVideoImage.getLayoutParams().height = height;
	                        mVideoImage.setImage(Uri.parse(url));
	                    } else {
	                    	mVideoImage.getLayoutParams().width = width;
	                    	mVideoImage.getLayoutParams().height = height;
	                        mVideoImage.setImage(R.drawable.default_video);
	                    }
	                }
					break;
		        }
			}
            mContent.setText(Html.fromHtml(content).toString());
		}
        // Ref 1 is consulted only when ref 0 held no video block, and it must exist in that case.
        // Here a videoImage without imageUrl leaves the thumbnail as it was, while a missing
        // videoImage uses the fallback image.
        ref = 1;
		if (!videoSet) {
			if (result.manifest.refs[ref].content.blocks.length > 0) {
				for (int block = 0; block < result.manifest.refs[ref].content.blocks.length; block++) {
					if (result.manifest.refs[ref].content.blocks[block].type.equals("video")) {
			        	mVideoId = result.manifest.refs[ref].content.blocks[block].data.publicationId.mvp;
						if (result.manifest.refs[ref].content.blocks[block].data.videoImage != null) {
		                    if (result.manifest.refs[ref].content.blocks[block].data.videoImage.imageUrl != null) {
				                int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
				                // dla tabletów (z dużym wyświetlaczem) w poziomie utnij 1/3 szerokości
				                if (!this.isPhone()) {
				                    width = width * 2 / 3; 
				                }
				                int height = width * 2 / 3;
					            String url = getResizedImageUrl(result.manifest.refs[ref].content.blocks[block].data.videoImage.imageUrl, width, height);
	                    		mVideoImage.getLayoutParams().width = width;
	                    		mVideoImage.getLayoutParams().height = height;
					            mVideoImage.setImage(Uri.parse(url));
		                    }
						} else {
		                    int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		                    // dla tabletów (z dużym wyświetlaczem) w poziomie utnij 1/3 szerokości
		                    if (!this.isPhone()) {
		                        width = width * 2 / 3; 
		                    }
		                    int height = width * 2 / 3;
		                    if (mVideoImageUrl != null) {
		                        String url = getResizedImageUrl(mVideoImageUrl, width, height);
		                    	mVideoImage.getLayoutParams().width = width;
		                    	mVideoImage.getLayoutParams().height = height;
		                        mVideoImage.setImage(Uri.parse(url));
		                    } else {
		                    	mVideoImage.getLayoutParams().width = width;
		                    	mVideoImage.getLayoutParams().height = height;
		                        mVideoImage.setImage(R.drawable.default_video);
		                    }
		                }
						break;
					}
				}
			}
		}
        mScroll.setVisibility(VISIBLE);
	}	
	
	/**
	 * Fills the gallery container. The paragraphs of ref 0 form shared text that is appended to
	 * every item's body. Each later ref yields one candidate item from its paragraphs and image
	 * block, and only items with an image URL are kept. The first kept item is shown right away.
	 */
	private void fillGalleryData(Article result) {
        String date = "";
        if (mCategory != null && !mCategory.equals("")) {
        	date += mCategory + " | ";
        }
        date += result.meta.dateCreated;
        if (date.indexOf("+") > -1) {
        	date = date.substring(0, date.indexOf("+"));
        }
        String src = "";
        if (result.meta.contentSources != null && result.meta.contentSources.length > 0) {
        	for (int j = 0; j < result.meta.contentSources.length; j++) {
        		if (j > 0) {
        			src += ", ";
        		}
        		src += result.meta.contentSources[j].name;
        	}
        }
        if (src.length() > 0) {
            date += " | " + src;
        }
		mDate.setText(date);
		mTitle.setText(result.meta.title);

		int ref = 0;
        String sharedContent = "";
		if (result.manifest.refs[ref].content.blocks.length > 0) {
			for (int block = 0; block < result.manifest.refs[ref].content.blocks.length; block++) {
		        if (result.manifest.refs[ref].content.blocks[block].type.equals("paragraph")) {
                    if (result.manifest.refs[ref].content.blocks[block].data != null) {
		               sharedContent += result.manifest.refs[ref].content.blocks[block].data.text;
		               sharedContent += "<br><br>";
                    }
		        }
			}
		}
        if (result.meta.copyright.image != null && result.meta.copyright.image.url != null) {
        	mSrcImage.setImage(Uri.parse(result.meta.copyright.image.url));
        }
		mGalleryItems.clear();
		// Items come from refs at index 1 onward; ref 0 only supplies the shared text.
		for (int itemRef = 1; itemRef < result.manifest.refs.length; itemRef++) {
			boolean setIntro = false;
			GalleryItem galleryItem = new GalleryItem();
			galleryItem.content = "";
			galleryItem.src = "";
			if (result.manifest.refs[itemRef].content.blocks.length > 0) {
				for (int block = 0; block < result.manifest.refs[itemRef].content.blocks.length; block++) {
			    	if (result.manifest.refs[itemRef].content.blocks[block].type.equals("heading")) {
	                    if (result.manifest.refs[itemRef].content.blocks[block].data != null) {
	                    }
			    	}
			    	if (result.manifest.refs[itemRef].content.blocks[block].type.equals("paragraph")) {
	                    if (result.manifest.refs[itemRef].content.blocks[block].data != null) {
	                        // The first paragraph of the ref becomes the item's subtitle; later
	                        // ones are joined into its body with blank lines.
	                        if (!setIntro) {
	        	               galleryItem.subtitle = result.manifest.refs[itemRef].content.blocks[block].data.text;
	                           setIntro = true;
	                        } else {
	        	               galleryItem.content += result.manifest.refs[itemRef].content.blocks[block].data.text;
	        	               galleryItem.content += "<br><br>";
	                        }
	                    }
			    	}
			    	if (result.manifest.refs[itemRef].content.blocks[block].type.equals("image")) {
			    		if (result.manifest.refs[itemRef].content.blocks[block].data != null && result.manifest.refs[itemRef].content.blocks[block].data.image != null) {
	                    	// When a ref has several image blocks, the URL of the last one wins.
	                    	galleryItem.url = result.manifest.refs[itemRef].content.blocks[block].data.image.url;
	                	if (result.manifest.refs[itemRef].content.blocks[block].data.image.size != null) {
	                		// rotate is true for landscape images, whose width is greater than
	                		// their height.
	                		galleryItem.rotate = result.manifest.refs[itemRef].content.blocks[block].data.image.size.width > result.manifest.refs[itemRef].content.blocks[block].data.image.size.height;
	                	}
	                	if (result.manifest.refs[itemRef].content.blocks[block].data.image.source != null) {
	                    	galleryItem.src = result.manifest.refs[itemRef].content.blocks[block].data.image.source;
	                	}
	                	// src reads "source | caption", or whichever part exists.
	                	if (result.manifest.refs[itemRef].content.blocks[block].data.image.caption != null && result.manifest.refs[itemRef].content.blocks[block].data.image.caption.length() > 0) {
	        				if (galleryItem.src != null && galleryItem.src.length() > 0) {
	        					galleryItem.src += " | ";
	        				}
	                    	galleryItem.src += result.manifest.refs[itemRef].content.blocks[block].data.image.caption;
	                	}
	                	}
			    	}
				}
			}
           	// The shared text from ref 0 follows the item's own paragraphs.
           	galleryItem.content += sharedContent;
			if (galleryItem.url != null) {
				mGalleryItems.add(galleryItem);
			}
		}
        // When no item has an image, nothing is shown in the gallery image, and the counter and
        // texts keep their earlier values.
        if (mGalleryItems.size() > 0) {
        	showGalleryItem(0);
        }
        mScroll.setVisibility(VISIBLE);
	}	

	/**
	 * Starts VideoPlayerActivity with the video id under "ckmId" and a set of fixed extras.
	 * mContext must be a context that can start activities.
	 */
	private void showVideo(String videoId) {
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ckmId", videoId);
        bundle.putString("site", "YOUR_SITE_ID");
        bundle.putString("area", "biznes");
        bundle.putString("appId", "YOUR_APP_ID");
        bundle.putString("serviceId", "evsavia.pl");
        bundle.putInt("preAd", 1);
        bundle.putInt("midAd", 1);
        bundle.putInt("kvodc", -1);
        intent.putExtras(bundle);
        intent.setClass(mContext, VideoPlayerActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Returns three quarters of the size, rounded down: 715 gives 536, and 476 gives 357.
	 */
	private static int getDestinationSize(int size) {
	    return size * 75 / 100;
	}
	
	/**
	 * Expects a file name of the form id,...,rest. It keeps the id and the part from the last
	 * comma, and inserts between them the size code that OnetSize.findSize returns for the 75%
	 * dimensions. "a,7,b.jpg" keeps "a" and ",b.jpg". A file name without a comma makes substring
	 * throw.
	 */
	public static String getResizedImageMedium(String baseUrl, int width, int height) {
	    int destWidth = getDestinationSize(width); 
	    int destHeight = getDestinationSize(height); 
	    String fileName = baseUrl.substring(baseUrl.lastIndexOf('/') + 1);
	    String imageId = fileName.substring(0, fileName.indexOf(','));
	    String suffix = fileName.substring(fileName.lastIndexOf(','));
	    int size = OnetSize.findSize(destWidth, destHeight);
	    return "http://m.ocdn.eu/_m/" + imageId + "," + size + suffix;	
	}

	/**
	 * Two-digit operation codes placed first in the transformation string that
	 * getResizedImagePulsCMS signs.
	 */
	public enum OcdnTransformation {
		ORIGINAL("06"),
		ROTATE("01"),
		BLUR("02"),
		RESIZE("03"),
		CROP("04"),
		GRAYSCALE("05"),
		BOUNDING_BOX("06");

		private String transformCode;
		
		OcdnTransformation(String code) {
			this.transformCode = code;
		}
	
		public String getCode() {
			return this.transformCode;	
		}
	}

	/**
	 * Chooses the rewrite by the shape of the URL. A URL containing "pulscms" gets a signed
	 * bounding-box variant, URLs under the medium-image prefix get a size code, and other URLs
	 * come back unchanged; null stays null. The contains test runs first, so it wins when both
	 * tests match.
	 */
	public static String getResizedImageUrl(String baseUrl, int width, int height) {
		String result = null;
		if (baseUrl == null) {
			result = null;
		} else if (baseUrl.contains("pulscms")) {
			result = getResizedImagePulsCMS(baseUrl, width, height, OcdnTransformation.BOUNDING_BOX);
		} else if (baseUrl.startsWith("http://m.ocdn.eu/_m/")) {
			result = getResizedImageMedium(baseUrl, width, height);
		} else {
			result = baseUrl; 
		}
		return result;
	}
    
	// podpisany adres ocdn: dwa pierwsze znaki sumy MD5 i parametry transformacji, zakodowane w base64
    public static String getResizedImagePulsCMS(String baseUrl, int width, int height, OcdnTransformation op) {
    	// Sizes are scaled to 75% and written in lowercase hex: 715 by 476 with BOUNDING_BOX gives
    	// "06,218,165".
    	int destWidth = getDestinationSize(width); 
    	int destHeight = getDestinationSize(height);
    	String transformOptions = String.format("%s,%s,%s", op.getCode(), Integer.toHexString(destWidth), Integer.toHexString(destHeight));
    	String[] imageParts = baseUrl.split("/");
    	String resizedUrl = null;
    	// Only URLs that split into exactly seven slash-separated parts are rewritten. Part 4 is
    	// the folder, and part 6 is the file name, split at dots into hash and extension; a name
    	// without a dot makes fileNameParts[1] throw. All other URLs are returned unchanged.
    	if (imageParts.length == 7) {
    		String folder = imageParts[4];
    		String[] fileNameParts = imageParts[6].split("\\.");
    		String imageHash = fileNameParts[0];
    		String mainFormat = fileNameParts[1];
    		// The digest covers the hash, the transformation string and a fixed suffix. Only its
    		// first two hex characters, lowercased, are kept, followed by ';' and the
    		// transformation string.
    		String digest = getMD5(imageHash + transformOptions + "YOUR_OCDN_SALT");
    		String options = digest.toLowerCase().substring(0, 2) + ";" + transformOptions;
    		String optionsBase64 = null;
    		try {
    			// Base64.DEFAULT ends its output with a newline, which trim removes, and the '='
    			// padding is turned into '_' before the value goes into the path.
    			optionsBase64 = Base64.encodeToString(options.getBytes("utf-8"), Base64.DEFAULT);
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    		resizedUrl = String.format("http://ocdn.eu/images/%1$s/%2$s/%3$s.%4$s", folder.trim(), optionsBase64.trim().replace('=', '_'), imageHash.trim(), mainFormat);
        } else {
        	resizedUrl = baseUrl;
        }
        return resizedUrl;
    }
    
    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 uppercase hex characters, high nibble first,
     * so a byte 0x3C becomes "3C".
     */
    private static String getMD5(String input) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        try {
            messageDigest.update(input.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // digest finishes the hash and resets the MessageDigest; the loop then maps each nibble
        // through the hex table.
        byte[] output = messageDigest.digest();

		final String hexChars = "0123456789ABCDEF";
		StringBuilder sb = new StringBuilder(output.length * 2);
		for (byte b : output) {
			sb.append(hexChars.charAt((b & 0xF0) >> 4));
			sb.append(hexChars.charAt((b & 0x0F)));
		}
		return sb.toString();
    }

    /**
     * One gallery entry. content starts empty so paragraphs can be appended to it, and url stays
     * null until an image block is seen.
     */
    private class GalleryItem {
    	public String url;
    	public boolean rotate;
    	public String src;
    	public String subtitle;
    	public String content;
    }

    /**
     * Returns true for small, normal and large screen layouts and false for any other size class,
     * such as xlarge or undefined. Callers narrow images to two thirds of the screen width when it
     * returns false.
     */
    public final boolean isPhone() {
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
        	return true;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
        	return true;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
        	return true;
        } else {
        	return false;
        }
     }

}

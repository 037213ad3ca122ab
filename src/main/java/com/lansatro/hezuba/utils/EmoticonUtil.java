/*
 * Turns emoticon codes inside text into inline images. init loads the codes from the
 * smiley_code_array resource and derives three things from them: a joined regex string, a quoted
 * Pattern and a code-to-drawable map. getSmileyCharSequence and getLengthOnEndIsSmiley compile the
 * regex string again on each call, while addSmileySpans uses the prebuilt Pattern and map. The
 * code array, the regex string and the context are static, so every instance shares whatever the
 * last init loaded.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.emoticon.codec.PeopleEmojis;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonUtil {

    public static EmoticonUtil mEmoticon;

    /**
     * Creates the shared instance on the first call only; later calls return it and ignore their
     * context argument.
     */
    public static EmoticonUtil getInstance(Context mContext) {
        if(null == mEmoticon) {
            mEmoticon = new EmoticonUtil(mContext);
        }
        return mEmoticon;
    }
    /**
     * Static and set by every init, so a later instance's context replaces the one earlier
     * instances use to load drawables.
     */
    private static Context mContext;

    //默认静态表情的图片ID
    public static Integer[] mDefaultEmoticonRsIdArray = {
        R.drawable.default_avatar,
    };
    
    //删除表情图标
    public static final int SMILEY_DEL_RES_ID = R.drawable.selector_emoji_del;
    
    //表情透明图标
    public static final int SMILEY_INVALID_RES_ID = android.R.color.transparent;
    
    /**
     * Codes joined with '|' and with brackets escaped, built by initEmoticonPattern.
     */
    private static String mDefaultRegExpress;
    /**
     * Emoticon codes by index; entry i pairs with entry i of mDefaultEmoticonRsIdArray in both
     * getDefaultEmoticonRsId and buildSmileyToRes.
     */
    private static String[] mDefaultEmoticonStringArray;
    /**
     * Built once per instance in init, and left null if init got a null context.
     */
    private Pattern pattern;
    private HashMap<String, Integer> smileyMap;
    
    public EmoticonUtil(Context context) {
        init(context);
    }
    
    /**
     * 初始化资源
     * @param context
     */
    public void init(Context context) {
        // A null context returns before any state is set, leaving pattern and smileyMap null for
        // this instance.
        if(null == context) return;
        
        // Writes the static field, so every instance now loads drawables through this context.
        this.mContext = context;        
        
        //初始化默认表情编码
        mDefaultEmoticonStringArray = context.getResources().getStringArray(R.array.smiley_code_array);
        
        // The code array must be loaded first, because the regex string, the Pattern and the map
        // are all derived from it.
        initSmileyPatterns();
        
        pattern = buildPattern();
        smileyMap = buildSmileyToRes();
    }
    
    private void initSmileyPatterns() {
        initEmoticonPattern();
    }
    
    /**
     * Only '[' and ']' are escaped afterwards, so any other regex metacharacter in a code keeps
     * its regex meaning; with alternation the first listed code that matches at a position wins,
     * so a code that is a prefix of a later one hides it.
     */
    private void initEmoticonPattern() {
        StringBuffer buf = new StringBuffer();
        for(int i=0; i < mDefaultEmoticonStringArray.length; i++) {
            buf.append(mDefaultEmoticonStringArray[i]);
             
            // The separator goes only between entries: codes [a] and [b] give "[a]|[b]", which
            // becomes "\[a\]|\[b\]" after escaping.
            if(i < mDefaultEmoticonStringArray.length-1) {
                buf.append("|");
            }
        }
         
        //注意"["和"]"为正则表达式中的关键符号，所以需要用转义符转义一下
        mDefaultRegExpress = buf.toString().replace("[", "\\[").replace("]", "\\]");
    }
    
    /**
     * 根据text设置相应的表情
     * @param text
     * @param sizeDP 图片大小
     * @param isEnd 是否居尾
     * @return
     */
    public final CharSequence getSmileyCharSequence(
        CharSequence text, int sizeDP, boolean isEnd) 
    {    
        // Null text gives null; otherwise spans are added to a copy, leaving the caller's text
        // unchanged.
        SpannableStringBuilder ssb = (text == null) ? null : new SpannableStringBuilder(text);
        if(null == ssb) return null;
        
        String regex;
        Drawable d;
         
        int len = ssb.length();
        regex = mDefaultRegExpress;
         
        Pattern p = Pattern.compile(regex);
        // The matcher scans the original text, but spans are only added and no characters are
        // replaced, so its offsets are valid positions in ssb.
        Matcher m = p.matcher(text);
        
        //表情图片的对齐方式
        int align = isEnd? DynamicDrawableSpan.ALIGN_BOTTOM: DynamicDrawableSpan.ALIGN_BASELINE;
         
        int index;
        while (m.find()) {                          
            int start = m.start();
            int end = m.end();
            String str = ssb.subSequence(start, end).toString();
           
            int delta;
            // Each match is looked up again by its string to find its index; a match that is not
            // in the code array gets no span.
            index = findInDefaultCodeArray(str);
            if(-1 != index) {
                 
                delta = end - start;
                len = (len - delta + 1);
                 
                //image位置从start开始到end，中间最好不要插入多余字符
                d = mContext.getResources().getDrawable(getDefaultEmoticonRsId(index));
                
                //将取得的表情图像规定大小
                d.setBounds(0, 0, sizeDP, sizeDP);
                 
                // sizeDP goes straight into setBounds, so it acts as a pixel size with no density
                // scaling; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the code out of
                // the image span.
                ImageSpan span = new ImageSpan(d, align);
                ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }         
        }
         
        return ssb;
    }
    
    /**
     * Linear scan that returns the first index whose code equals s, or -1; with duplicate codes
     * the earlier index wins.
     */
    private int findInDefaultCodeArray(String s) {
        int idx = -1;
        for(int i=0; i < mDefaultEmoticonStringArray.length; i++) {
            if(mDefaultEmoticonStringArray[i].equals(s)) {
                idx = i;
                break;
            }
        }
        return idx;
    }
    
    /**
     * Returns the length of the match that ends exactly at the end of the sequence, else -1. For
     * example, a 4-character code filling the last 4 characters of a 10-character sequence gives
     * start 6 and end 10, and the method returns 4. Matches come from a left-to-right scan, so a
     * code is seen only if no earlier match overlaps it.
     */
    public int getLengthOnEndIsSmiley(CharSequence sequence) {
        int len = sequence.length();
        String regex = mDefaultRegExpress;
        
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(sequence);
        
        boolean isInclude = false;
        int start = 0, end = 0;
        while (m.find()) {
           start = m.start();
           end = m.end();
           if(end == len) {
               isInclude = true;
               break;
           }
        }
        return isInclude? end - start: -1;
    }
    
    /**
     * 根据索引获取相应的静态表情资源ID
     * @param idx
     * @return
     */
    public final int getDefaultEmoticonRsId(int idx) {
        // idx comes from the code array, so it must also be in range for this array.
        return mDefaultEmoticonRsIdArray[idx];
    }
    
    /**
     * 获取默认的静态表情数量
     * @return
     */
    public final int getDefaultEmoticonCount() {
        // The count comes from PeopleEmojis.emojis, not from the code array or the resource-id array.
        return PeopleEmojis.emojis.length;
    }
    
    /**
     * 获取对应索引的表情编码
     * @param idx
     * @return
     */
    public final String getDefaultEmoticonString(int idx) {
        // Loads the codes through the static context when no init has loaded them yet.
        if(null == mDefaultEmoticonStringArray) {
            mDefaultEmoticonStringArray = mContext.getResources().getStringArray(R.array.smiley_code_array);
        }
        return mDefaultEmoticonStringArray[idx];
    }
    
    /**
     * 构建格式文本
     * @return
     */
    private Pattern buildPattern() {
        // Pattern.quote makes every character of a code literal: codes [a] and [b] give
        // (\Q[a]\E|\Q[b]\E). The trailing '|' is then swapped for ')'; with no codes the '('
        // itself is replaced, and ")" fails to compile.
        StringBuilder patternString = new StringBuilder(mDefaultEmoticonStringArray.length * 3);
         
        patternString.append('(');
        for (String s : mDefaultEmoticonStringArray) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
 
        return Pattern.compile(patternString.toString());
    }
    
    /**
     * 构建Id文本
     * @return
     */
    private HashMap<String, Integer> buildSmileyToRes() {
        if (mDefaultEmoticonRsIdArray.length != mDefaultEmoticonRsIdArray.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        HashMap<String, Integer> smileyToRes = 
            new HashMap<String, Integer>(mDefaultEmoticonRsIdArray.length);
        
        // Code i maps to resource id i; the loop runs over the resource-id array, and a repeated
        // code keeps the id of its last occurrence.
        for (int i = 0; i < mDefaultEmoticonRsIdArray.length; i++) {
            smileyToRes.put(mDefaultEmoticonStringArray[i], mDefaultEmoticonRsIdArray[i]);
        }

        return smileyToRes;
    }
    
    /**
     * 根据text设置相应的表情
     * @param text
     * @return
     */
    public CharSequence addSmileySpans(CharSequence text) {
        // Unlike getSmileyCharSequence, this uses the prebuilt Pattern and map, and
        // ImageSpan(Context, int) draws each drawable at its intrinsic size with the default
        // bottom alignment.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int resId = smileyMap.get(matcher.group());
            builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
}

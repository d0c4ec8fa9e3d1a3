/*
 * Holds the look of the scan screen as public fields: colours, title and tip texts, sizes, margin,
 * and slider image and position, all copied from a Builder. The Builder starts every field at -1
 * or null to mean "not given". build() replaces each unset value with a default resource id or
 * number before the constructor copies the fields. Colour, text and drawable fields hold resource
 * ids that ScanConfigHolder resolves against Resources when the screen is drawn. Sizes are plain
 * dp or sp numbers. For the title, the tip and the slider, either a literal value or a resource id
 * can be held, and ScanConfigHolder uses the id whenever it is not -1.
 */
package com.selnovan.newplayer.qr;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selnovan.newplayer.R;

/**
 * 扫描配置
 *
 */
public class ScanConfig {
    //四周阴影颜色
    public int maskColor;
    //四角边框颜色
    public int angleColor;
    //标题栏高度
    public int titleBarHeight;
    //标题文本(文本或string资源id)
    public String titleText;
    /**
     * Resource-id alternative to titleText. A value of -1 makes ScanConfigHolder return titleText
     * instead.
     */
    public int titleTextRes;
    //标题文本颜色
    public int titleColor;
    //标题文本大小(SP)
    public int titleSize;
    //底部提示文本(文本或string资源id)
    public String tipText;
    /**
     * Resource-id alternative to tipText. A value of -1 makes ScanConfigHolder return tipText
     * instead.
     */
    public int tipTextRes;
    //底部提示文本颜色
    public int tipColor;
    //底部提示文本大小(SP)
    public int tipSize;
    //边距(扫描框与屏幕边框的间隙)
    public int titleMargin;

    //调节器res
    public Drawable sliderDrawable;
    /**
     * When this is not -1, ScanConfigHolder loads this drawable and ignores sliderDrawable.
     */
    public int sliderRes;
    //调节器延Y轴的位置占据竖直空间的百分比
    public float sliderRatio;

    /**
     * Copies the builder's values exactly as they are. Defaults are filled in only by build(), so
     * passing a Builder to this constructor directly keeps any -1 and null markers.
     */
    public ScanConfig(Builder builder) {
        this.maskColor = builder.maskColor;
        this.angleColor = builder.angleColor;
        this.titleBarHeight = builder.titleBarHeight;
        this.titleText = builder.titleText;
        this.titleColor = builder.titleColor;
        this.titleSize = builder.titleSize;
        this.titleTextRes = builder.titleTextRes;
        this.tipText = builder.tipText;
        this.tipTextRes = builder.tipTextRes;
        this.tipColor = builder.tipColor;
        this.tipSize = builder.tipSize;
        this.titleMargin = builder.titleMargin;
        this.sliderDrawable = builder.sliderDrawable;
        this.sliderRes = builder.sliderRes;
        this.sliderRatio = builder.sliderRatio;
    }

    /**
     * Every setter stores its value and returns this, so calls can be chained before build().
     */
    public static class Builder {
        private Context context;
        //四周阴影颜色
        private int maskColor = -1;
        //四角边框颜色
        private int angleColor = -1;
        //标题栏高度
        private int titleBarHeight = -1;
        //标题文本颜色
        private int titleColor = -1;
        //标题文本大小(SP)
        private int titleSize = -1;
        //标题文本(文本或string资源id)
        private String titleText = null;
        /**
         * No setter here writes this field, so it stays -1 unless applyDefaults gives it the
         * default string resource.
         */
        private int titleTextRes = -1;
        //底部提示文本(文本或string资源id)
        private String tipText = null;
        /**
         * Like titleTextRes, this only gets a value when applyDefaults finds that neither a tip id
         * nor a tip text was given.
         */
        private int tipTextRes = -1;
        //底部提示大小
        private int tipSize = -1;
        //底部提示文本颜色
        private int tipColor = -1;
        //边距(扫描框与屏幕边框的间隙)
        private int titleMargin = -1;

        //调节器res
        private Drawable sliderDrawable = null;
        /**
         * Stays -1 unless setSliderRes is called or applyDefaults fills in the default slider
         * drawable.
         */
        private int sliderRes = -1;
        //调节器延Y轴的位置占据竖直空间的百分比
        private float sliderRatio = -1;

        /**
         * 初始化
         *
         * @param context 上下文
         */
        public Builder(Context context) {
            // Keeps the application context instead of the caller's context, so the builder does
            // not hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * 设置四周阴影颜色
         * @param maskColor res中的color
         * @return Builder
         */
        public Builder setMaskColor(int maskColor) {
            this.maskColor = maskColor;
            return this;
        }

        /**
         * 设置四角边框颜色
         * @param angleColor res中的color
         * @return Builder
         */
        public Builder setAngleColor(int angleColor) {
            this.angleColor = angleColor;
            return this;
        }

        /**
         * 设置标题栏高度
         * @param titleBarHeight 高度,dp
         * @return Builder
         */
        public Builder setTitleBarHeight(int titleBarHeight) {
            // CaptureActivity converts this value to pixels by multiplying it by the display
            // density. For example, 53 at density 2.0 gives a bar 106 pixels tall.
            this.titleBarHeight = titleBarHeight;
            return this;
        }

        /**
         * 设置标题
         * @param resText String
         * @return Builder
         */
        public Builder setTitleText(String resText) {
            this.titleText = resText;
            return this;
        }

        /**
         * 设置标题文本颜色
         * @param resTextColor res中的color
         * @return Builder
         */
        public Builder setTitleColor(int resTextColor) {
            this.titleColor = resTextColor;
            return this;
        }

        /**
         * 设置标题文本大小
         * @param resTextSize 大小,sp
         * @return Builder
         */
        public Builder setTitleSize(int resTextSize) {
            // Passed unchanged to TextView.setTextSize(float), which reads it as sp.
            this.titleSize = resTextSize;
            return this;
        }

        /**
         * 设置提示文本
         * @param bottomText String
         * @return Builder
         */
        public Builder setTipText(String bottomText) {
            this.tipText = bottomText;
            return this;
        }

        /**
         * 设置提示文本大小
         * @param bottomSize 大小,sp
         * @return Builder
         */
        public Builder setTipSize(int bottomSize) {
            this.tipSize = bottomSize;
            return this;
        }

        /**
         * 设置提示文本颜色
         * @param bottomColor res中的color
         * @return Builder
         */
        public Builder setTipColor(int bottomColor) {
            this.tipColor = bottomColor;
            return this;
        }

        /**
         * 设置边距
         * @param margin 大小,dp
         * @return Builder
         */
        public Builder setTitleMargin(int margin) {
            this.titleMargin = margin;
            return this;
        }

        /**
         * 设置滑块的图片资源
         *
         * @param drawableId res中的drawable
         * @return Builder
         */
        public Builder setSliderRes(int drawableId) {
            this.sliderRes = drawableId;
            return this;
        }

        /**
         * 设置滑块的Y轴位置比例,折扫描框占据屏幕高度的百分比的大小
         *
         * @param ratio 百分比
         * @return Builder
         */
        public Builder setSliderRatio(float ratio) {
            // Left at -1, this becomes 0.0f in applyDefaults.
            this.sliderRatio = ratio;
            return this;
        }

        /**
         * 创建ScanConfig
         *
         * @return ScanConfig
         */
        public ScanConfig build() {
            // Defaults only fill fields that still hold their marker, so calling build() twice
            // returns configs with the same values.
            applyDefaults();
            return new ScanConfig(this);
        }

        /**
         * 初始化所有属性
         */
        private void applyDefaults() {
            // Each default applies only when the field still equals -1. Passing -1 to a setter on
            // purpose therefore also gets the default.
            if (this.maskColor == -1) {
                this.maskColor = R.color.scan_mask;
            }
            if (this.angleColor == -1) {
                this.angleColor = R.color.scan_angle;
            }
            if (this.titleBarHeight == -1) {
                this.titleBarHeight = 53;
            }
            if (this.titleColor == -1) {
                this.titleColor = R.color.scan_title;
            }
            if (this.titleSize == -1) {
                this.titleSize = 18;
            }
            // A default title resource is used only when neither an id nor a literal was given.
            // For example, setTitleText("Scan") leaves titleTextRes at -1, so ScanConfigHolder
            // returns "Scan".
            if (this.titleTextRes == -1 && this.titleText == null) {
                this.titleTextRes = R.string.scan_title_text;
            }
            if (this.tipTextRes == -1 && this.tipText == null) {
                this.tipTextRes = R.string.scan_tip_text;
            }

            if (this.tipColor == -1) {
                this.tipColor = R.color.scan_tip;
            }
            if (this.tipSize == -1) {
                this.tipSize = 14;
            }
            if (this.titleMargin == -1) {
                this.titleMargin = 35;
            }

            // sliderDrawable starts null and no setter changes it, so without setSliderRes this
            // always picks the default slider drawable.
            if ((this.sliderRes == -1 && this.sliderDrawable == null)) {
                this.sliderRes = R.drawable.ic_scan_slider;
            }
            if (this.sliderRatio == -1f) {
                this.sliderRatio = 0.0f;
            }
        }
    }
}

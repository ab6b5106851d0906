package com.pkmmte.circularimageview;

/**
 *
 * DO NOT MODIFY.
 */
public final class R {
    public static final class attr {
        public static final int border = 2130772078;
        public static final int border_color = 2130772079;
        public static final int border_width = 2130772080;
        public static final int selector = 2130772081;
        public static final int selector_color = 2130772082;
        public static final int selector_stroke_color = 2130772083;
        public static final int selector_stroke_width = 2130772084;
        public static final int shadow = 2130772085;
        public static final int canselect = 2130772086;

        public static final int circularImageViewStyle = 2130772087;
    }
    public static final class styleable {
        /** 
           Attributes that can be used with a CircularImageView.
           @see #CircularImageView_border
           @see #CircularImageView_border_color
           @see #CircularImageView_border_width
           @see #CircularImageView_selector
           @see #CircularImageView_selector_color
           @see #CircularImageView_selector_stroke_color
           @see #CircularImageView_selector_stroke_width
           @see #CircularImageView_shadow
           @see #CircularImageView_canselect
         */
        public static final int[] CircularImageView = {
            0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
            0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075,
            0x7f010076
        };
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#border}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:border
        */
        public static final int CircularImageView_border = 0;
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#border_color}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:border_color
        */
        public static final int CircularImageView_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#border_width}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:border_width
        */
        public static final int CircularImageView_border_width = 2;
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#selector}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:selector
        */
        public static final int CircularImageView_selector = 3;
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#selector_color}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:selector_color
        */
        public static final int CircularImageView_selector_color = 4;
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#selector_stroke_color}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:selector_stroke_color
        */
        public static final int CircularImageView_selector_stroke_color = 5;
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#selector_stroke_width}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:selector_stroke_width
        */
        public static final int CircularImageView_selector_stroke_width = 6;
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#shadow}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:shadow
        */
        public static final int CircularImageView_shadow = 7;
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#canselect}
          attribute's value can be found in the {@link #CircularImageView} array.
          @attr name com.pkmmte.circularimageview:canselect
        */
        public static final int CircularImageView_canselect = 8;

        /** Attributes that can be used with a CustomCircularImageViewTheme.
           @see #CustomCircularImageViewTheme_circularImageViewStyle
         */
        public static final int[] CustomCircularImageViewTheme = {
            0x7f010077
        };
        /**
          <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#circularImageViewStyle}
          attribute's value can be found in the {@link #CustomCircularImageViewTheme} array.
          @attr name com.pkmmte.circularimageview:circularImageViewStyle
        */
        public static final int CustomCircularImageViewTheme_circularImageViewStyle = 0;
    }
}

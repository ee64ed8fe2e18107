package me.dm7.barcodescanner.zxing;

public final class R {
    // This class shouldn't be instantiated
    private R() {}

    public static final class attr {
        // This class shouldn't be instantiated
        private attr() {}

        public static int shouldScaleToFill = 2130969132;
    }

    public static final class color {
        // This class shouldn't be instantiated
        private color() {}

        public static int viewfinder_border = 2131099855;
        public static int viewfinder_laser = 2131099856;
        public static int viewfinder_mask = 2131099857;
    }

    public static final class integer {
        // This class shouldn't be instantiated
        private integer() {}

        public static int viewfinder_border_length = 2131361814;
        public static int viewfinder_border_width = 2131361815;
    }

    public static final class styleable {
        // This class shouldn't be instantiated
        private styleable() {}

        public static int BarcodeScannerView_shouldScaleToFill = 0;

        public static int[] BarcodeScannerView = {
            0x7f04022c
        };
    }
}

package com.sytetro.clinic.doctor;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int file_paths = 2131558400;

        private xml() {
        }
    }
}

package com.dorravia.support.unit;

public final class R
{
    private R() {}

    public static final class string
    {
        private string() {}

        public static final int unit_area_acre = 2131757628;
        public static final int unit_area_acre_name = 2131757629;
        public static final int unit_area_are = 2131757630;
        public static final int unit_area_are_name = 2131757631;
        public static final int unit_area_cm2 = 2131757632;
        public static final int unit_area_cm2_name = 2131757633;
        public static final int unit_area_dm2 = 2131757634;
        public static final int unit_area_dm2_name = 2131757635;
        public static final int unit_area_ft2 = 2131757636;
        public static final int unit_area_ft2_name = 2131757637;
        public static final int unit_area_ha = 2131757638;
        public static final int unit_area_ha_name = 2131757639;
        public static final int unit_area_km2 = 2131757640;
        public static final int unit_area_km2_name = 2131757641;
        public static final int unit_area_m2 = 2131757642;
        public static final int unit_area_m2_name = 2131757643;
        public static final int unit_area_mi2 = 2131757644;
        public static final int unit_area_mi2_name = 2131757645;
        public static final int unit_area_mu = 2131757646;
        public static final int unit_area_mu_name = 2131757647;
        public static final int unit_length_cm = 2131757648;
        public static final int unit_length_cm_name = 2131757649;
        public static final int unit_length_dm = 2131757650;
        public static final int unit_length_dm_name = 2131757651;
        public static final int unit_length_ft = 2131757652;
        public static final int unit_length_ft_name = 2131757653;
        public static final int unit_length_km = 2131757654;
        public static final int unit_length_km_name = 2131757655;
        public static final int unit_length_m = 2131757656;
        public static final int unit_length_m_name = 2131757657;
        public static final int unit_length_yd = 2131757658;
        public static final int unit_length_yd_name = 2131757659;
        public static final int unit_speed_kmph = 2131757660;
        public static final int unit_speed_kmph_name = 2131757661;
        public static final int unit_speed_mph = 2131757662;
        public static final int unit_speed_mph_name = 2131757663;
        public static final int unit_speed_mps = 2131757664;
        public static final int unit_speed_mps_name = 2131757665;
        public static final int unit_volume_l = 2131757670;
        public static final int unit_volume_l_name = 2131757671;
        public static final int unit_volume_ml = 2131757672;
        public static final int unit_volume_ml_name = 2131757673;
    }
}

/*
 * Runs a seven-page first-time tutorial in a ViewPager, feeding parallel title, image and text
 * arrays to TutorialViewpagerAdapter. The next and back buttons step the pager one page at a time.
 * A page-change listener turns the matching indicator dot red and decides which buttons show, so
 * only the last page offers the main button. Tapping it writes isTutorial=false to a private
 * preferences file and passes the button's id to the host through the registered callback
 * interface.
 */
package mobi.minoto.zonawifi.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.adapter.TutorialViewpagerAdapter;
import mobi.minoto.zonawifi.constant.SERVICEConstant;

public class FirstTimeSimulatorFragment1 extends Fragment {

/**
 * Page headings, in page order; position i of this array, drawable and content belong to the same
 * page, and all three hold seven entries to match the seven indicator dots and the seven switch
 * cases below.
 */
String[] title = {"Hi, Selamat Bergabung!",
        "Mengenai Zona WiFi Reseller",
        "Menu Produk & Layanan",
        "Komisi Reseller",
        "Menu Sinkronisasi Data Transaksi",
        "Menu Riwayat Penjualan",
        "Menu Notifikasi dan Customer Service"};
    /**
     * Image per page; positions 0 and 3 use R.drawable.empty while the others use a mockup
     * drawable.
     */
    int[] drawable = {R.drawable.empty,
            R.drawable.hal2mockup
            ,R.drawable.hal3mockup,
            R.drawable.empty,R.drawable.hal5mockup,R.drawable.hal6mockup,R.drawable.hal7mockup};
    /**
     * Body text per page, same order as title; embedded \n and \t break lines and indent the
     * numbered status list on page 5.
     */
    String[] content = {"Terima kasih sudah mendaftar menjadi Reseller Zona WiFi. Kami sangat " +
            "gembira menyambut Anda sebagai mitra kami. Zona WiFi Reseller adalah sebuah aplikasi" +
            " dimana Anda " +
            "dapat meningkatkan aliran pendapatan berulang dengan menawarkan dan menjual layanan" +
            " Zona WiFi kepada target market Anda." +
            " Anda akan mendapatkan komisi sebesar 10% dari setiap penjualan yang dihasilkan" +
            " melalui aplikasi ini. Untuk mengetahui cara penggunaan aplikasi, silakan klik " +
            "SELANJUTNYA."
            ,"Aplikasi ini memungkinkan Anda untuk melakukan presentasi, mengelola pemesanan, " +
            "melihat riwayat pemesanan dan penjualan layanan Zona WiFi. Didalamnya sudah terdapat " +
            "menu-menu maupun fitur yang mempermudah Anda untuk melakukan aktivitas penjualan.",
            "Menu ini berisi detail produk dan layanan dari Zona WiFi serta video untuk" +
                    " mempermudah Anda menjelaskan mengenai Zona WiFi kepada pengelola tempat usaha " +
                    "sebagai target market Anda. Jika pengelola tempat usaha tertarik, Anda bisa klik " +
                    "tombol Formulir Registrasi untuk proses input data dan mencentang box Beli" +
                    " ZonaWiFi.\n" +
                    "Anda juga dapat mengirimkan file presentasi ke pengelola tempat usaha dengan " +
                    "mencentang Kirim File Presentasi saat mengisi formulir registrasi. Sistem kami " +
                    "secara otomatis akan mengirim email kepada pengelola tempat usaha dengan " +
                    "menyertakan file presentasinya. Jika suatu saat pengelola tempat usaha " +
                    "tertarik dan menjadi klien  Zona WiFi, Anda bisa memperbarui status-nya di " +
                    "menu Riwayat Penjualan",
            "Bagi setiap penjualan yang terjadi melalui Anda, maka Anda berhak mendapatkan" +
                    " komisi sebesar 10% dari harga jual (sebelum PPN) setelah kami menerima " +
                    "pembayaran dari pengelola tempat usaha.",
            "Anda dapat melakukan transaksi dalam kondisi online maupun offline. Setiap transaksi " +
                    "yang terjadi dalam kondisi offline, seluruh data akan tetap tersimpan di " +
                    "smartphone Anda selama aplikasi ini tidak dihapus. Anda dapat mengirimkan " +
                    "data transaksi Anda di menu ini setelah mendapatkan koneksi internet.",
            "Menu ini berisi seluruh data transaksi yang pernah Anda lakukan. Anda dapat melihat " +
                    "estimasi komisi, memantau proses pembelian sampai pengiriman komisi hingga " +
                    "mengubah status transaksi pending menjadi Beli Zona WiFi.\n" +
                    "Penjelasan setiap status transaksi: \n" +
                    "1)\tMenunggu konfirmasi : Anda sudah mengirimkan file presentasi namun " +
                    "menunggu konfirmasi pembelian.\n" +
                    "2)\tVenue Membeli Zona WiFi : Tempat usaha tersebut sudah melakukan " +
                    "konfirmasi pembelian.\n" +
                    "3)\tAdmin Verifikasi Data : Tim kami melakukan pengecekan data dan lokasi" +
                    " tempat usaha yang membeli Zona WiFi\n" +
                    "4)\tInstalasi sudah dilakukan : Proses pemasangan peralatan Zona WiFi sudah" +
                    " selesai dilakukan.\n" +
                    "5)\tKomisi sudah ditransfer : Komisi atas penjualan Zona WiFi dari tempat" +
                    " usaha tersebut sudah dikirim ke rekening Anda yang terdaftar.\n" +
                    "6)\tBatal : Pengelola tempat usaha melakukan pembatalan atas transaksi " +
                    "Zona WiFi.  Anda juga dapat melihat alasan pembatalan pada menu ini.\n",
            "Menu notifikasi berfungsi untuk melihat pemberitahuan yang masuk mengenai perubahan " +
                    "status dari seluruh transaksi Anda atau pesan yang dikirim oleh Admin Zona " +
                    "WiFi.\n" +
                    "Jika Anda memiliki pertanyaan, Anda dapat melihat FAQ atau mengirimkan pesan " +
                    "kepada tim layanan pelanggan di menu Customer Service.\n"
    };

    View view;
    ViewPager viewPager;
    /**
     * One indicator dot per page, tab0 to tab6; adding or removing a page needs a matching dot
     * here and a matching case in onPageSelected.
     */
    ImageView tab0, tab1, tab2, tab3, tab4, tab5, tab6;
    Button back, next, main;
    FragmentPagerAdapter adapter;
    SharedPreferences oneTimePrefs;

    /**
     * Implemented by the host to learn when the tutorial ends; the int passed is the id of the
     * view that was tapped.
     */
    public interface setOnClickFirstTimeSimulatorFragment1 {
        void onClickFirstTimeSimulatorFragment1(int id);
    }

    setOnClickFirstTimeSimulatorFragment1 listener;

    /**
     * Must be called before the main button can be tapped, because its click handler calls
     * listener with no null check.
     */
    public void registerForListener(setOnClickFirstTimeSimulatorFragment1 listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout_* attributes on the layout's root are not
        // applied; the fragment system attaches the returned view itself.
        view = inflater.inflate(R.layout.simulator_first_time, null);
        // Private preferences file named by SERVICEConstant._ONE_TIME; the main button writes the
        // isTutorial flag into it.
        oneTimePrefs = getActivity().getSharedPreferences(SERVICEConstant._ONE_TIME, Context.MODE_PRIVATE);
        viewPager = (ViewPager) view.findViewById(R.id.simulator_vp);

        tab0 = (ImageView) view.findViewById(R.id.tab0);
        tab1 = (ImageView) view.findViewById(R.id.tab1);
        tab2 = (ImageView) view.findViewById(R.id.tab2);
        tab3 = (ImageView) view.findViewById(R.id.tab3);
        tab4 = (ImageView) view.findViewById(R.id.tab4);
        tab5 = (ImageView) view.findViewById(R.id.tab5);
        tab6 = (ImageView) view.findViewById(R.id.tab6);

        back = (Button) view.findViewById(R.id.simulator_first_btn_back);
        next = (Button) view.findViewById(R.id.simulator_first_btn_next);
        main = (Button) view.findViewById(R.id.simulator_btn_main);
        // The child fragment manager owns the page fragments, so they are created and destroyed
        // along with this fragment rather than the activity.
        adapter = new TutorialViewpagerAdapter(getChildFragmentManager(), title, drawable, content);

        viewPager.setAdapter(adapter);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward one page with a scroll animation; the button is hidden on the last
                // page (position 6), so it is never pressed there.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back one page with animation; on page 0 the button is hidden, so it never
                // asks for position -1.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "TitilliumWeb-Regular.ttf");
        back.setTypeface(font);
        next.setTypeface(font);
        main.setTypeface(font);

        // Hidden at start because the page-change listener is added after setAdapter and is not
        // run for the first page.
        back.setVisibility(View.GONE);

        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the host is told and
                // can move away from this screen.
                oneTimePrefs.edit().putBoolean("isTutorial", false).commit();
                // Passes the main button's own id so one host callback can tell this action apart
                // from others.
                listener.onClickFirstTimeSimulatorFragment1(R.id.simulator_btn_main);
            }
        });

        // Highlights the indicator dot for the current page and toggles the navigation buttons.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case sets all seven dots, red for the selected position and gray for the
                // rest, so no dot keeps a stale state from an earlier page. Positions outside 0 to
                // 6 match no case and leave the dots and buttons unchanged.
                switch (position) {
                    case 0:
                        tab0.setImageResource(R.drawable.red_circle);
                        tab1.setImageResource(R.drawable.gray_circle);
                        tab2.setImageResource(R.drawable.gray_circle);
                        tab3.setImageResource(R.drawable.gray_circle);
                        tab4.setImageResource(R.drawable.gray_circle);
                        tab5.setImageResource(R.drawable.gray_circle);
                        tab6.setImageResource(R.drawable.gray_circle);
                        // INVISIBLE rather than GONE keeps back's space in the layout on page 0,
                        // so next does not shift position.
                        back.setVisibility(View.INVISIBLE);
                        next.setVisibility(View.VISIBLE);
                        main.setVisibility(View.GONE);
                        break;
                    // Cases 1 to 5 are the same apart from which dot is red: back and next
                    // visible, main hidden.
                    case 1:
                        tab0.setImageResource(R.drawable.gray_circle);
                        tab1.setImageResource(R.drawable.red_circle);
                        tab2.setImageResource(R.drawable.gray_circle);
                        tab3.setImageResource(R.drawable.gray_circle);
                        tab4.setImageResource(R.drawable.gray_circle);
                        tab5.setImageResource(R.drawable.gray_circle);
                        tab6.setImageResource(R.drawable.gray_circle);
                        back.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        main.setVisibility(View.GONE);
                        break;
                    case 2:
                        tab0.setImageResource(R.drawable.gray_circle);
                        tab1.setImageResource(R.drawable.gray_circle);
                        tab2.setImageResource(R.drawable.red_circle);
                        tab3.setImageResource(R.drawable.gray_circle);
                        tab4.setImageResource(R.drawable.gray_circle);
                        tab5.setImageResource(R.drawable.gray_circle);
                        tab6.setImageResource(R.drawable.gray_circle);
                        back.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        main.setVisibility(View.GONE);
                        break;
                    case 3:
                        tab0.setImageResource(R.drawable.gray_circle);
                        tab1.setImageResource(R.drawable.gray_circle);
                        tab2.setImageResource(R.drawable.gray_circle);
                        tab3.setImageResource(R.drawable.red_circle);
                        tab4.setImageResource(R.drawable.gray_circle);
                        tab5.setImageResource(R.drawable.gray_circle);
                        tab6.setImageResource(R.drawable.gray_circle);
                        back.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        main.setVisibility(View.GONE);
                        break;
                    case 4:
                        tab0.setImageResource(R.drawable.gray_circle);
                        tab1.setImageResource(R.drawable.gray_circle);
                        tab2.setImageResource(R.drawable.gray_circle);
                        tab3.setImageResource(R.drawable.gray_circle);
                        tab4.setImageResource(R.drawable.red_circle);
                        tab5.setImageResource(R.drawable.gray_circle);
                        tab6.setImageResource(R.drawable.gray_circle);
                        back.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        main.setVisibility(View.GONE);
                        break;
                    case 5:
                        tab0.setImageResource(R.drawable.gray_circle);
                        tab1.setImageResource(R.drawable.gray_circle);
                        tab2.setImageResource(R.drawable.gray_circle);
                        tab3.setImageResource(R.drawable.gray_circle);
                        tab4.setImageResource(R.drawable.gray_circle);
                        tab5.setImageResource(R.drawable.red_circle);
                        tab6.setImageResource(R.drawable.gray_circle);
                        back.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        main.setVisibility(View.GONE);
                        break;
                    case 6:
                        tab0.setImageResource(R.drawable.gray_circle);
                        tab1.setImageResource(R.drawable.gray_circle);
                        tab2.setImageResource(R.drawable.gray_circle);
                        tab3.setImageResource(R.drawable.gray_circle);
                        tab4.setImageResource(R.drawable.gray_circle);
                        tab5.setImageResource(R.drawable.gray_circle);
                        tab6.setImageResource(R.drawable.red_circle);
                        // On the last page both step buttons are removed and only main is shown,
                        // making it the only way to finish the tutorial from here.
                        back.setVisibility(View.GONE);
                        next.setVisibility(View.GONE);
                        main.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the tutorial records another view.
        ResellerMainApplication.getInstance().trackScreenView("Tutorial Screen");
    }
}

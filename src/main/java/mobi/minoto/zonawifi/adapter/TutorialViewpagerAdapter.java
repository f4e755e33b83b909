/*
 * Supplies onboarding tutorial pages to a ViewPager, building one Tutorial1 fragment per index
 * from three parallel arrays.
 */
package mobi.minoto.zonawifi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.fragments.pager.Tutorial1;

public class TutorialViewpagerAdapter extends FragmentPagerAdapter {
    int [] drawable;
    String [] content;
    String [] title;

    public TutorialViewpagerAdapter(FragmentManager fm,String [] title,int [] drawable,String [] content) {
        super(fm);
        this.content=content;
        this.title=title;
        this.drawable=drawable;
    }

    @Override
    public int getCount() {
        // The page count comes from content alone, so title and drawable must be at least as long
        // or getItem fails with an index error.
        return content.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Logs an analytics event tagged with the page index each time a fragment is created for
        // that page.
        ResellerMainApplication.getInstance().trackEvent("OnBoard/HowTo/"+position,"View","View First Time Simulator");
        return Tutorial1.newInstance(title[position],drawable[position],content[position]);
    }
}

/*
 * Lists every product in the local product table and opens ProductDetail for the row that is
 * tapped. getDataLokal fills dataArray and the adapter from a single cursor pass, so list
 * positions and dataArray indexes match, and the click handler relies on that.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;

import java.util.ArrayList;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.adapter.ListProductsAdapter;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.ProductModel;
import mobi.minoto.zonawifi.service.SaveSpotSynchronizeManager;

public class ProductFragment extends MasterFragment {

    View view;
    ListView listProducts;


    /**
     * Backing list kept in adapter order; item clicks look up the tapped product by position in
     * this list.
     */
    ArrayList<ProductModel> dataArray = new ArrayList<>();
    ListProductsAdapter adapter;
    int j=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_page, container, false);
        listProducts = (ListView)view.findViewById(R.id.product_list);

        adapter = new ListProductsAdapter(getActivity(), R.layout.product_list);

        listProducts.setAdapter(adapter);

        // Runs after the adapter is attached, so the rows appear as soon as getDataLokal calls
        // notifyDataSetChanged.
        getDataLokal();

        listProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Request i = new Request(ProductDetail.class);
                // The id is sent as a string, which is the form ProductDetail reads back from
                // "pid".
                i.putExtra("pid", "" + dataArray.get(position).getId());

                startFragment(i);
            }
        });

        return view;
    }

    /**
     * Dialog titled "Product" whose Settings button opens the system wireless settings screen.
     */
    void alert(String msg)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Product");
        alertDialogBuilder.setMessage(msg).setCancelable(true)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Settings",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Clears both the adapter and dataArray first, so reloading does not duplicate rows. It then
     * reads only the id, name, image URL and image path of every product. The database is closed
     * only after the cursor has been read and closed.
     */
    void getDataLokal()
    {
        SQLiteDatabase mydb = SaveSpotSynchronizeManager.openGetDatabase();
        Cursor crs = mydb.rawQuery("SELECT * FROM " + MyDB_ZonaWifiHelper.TABEL_PRODUCT, null);

        adapter.clear();
        dataArray.clear();
        int x = 0;
        while(crs.moveToNext()){

            ProductModel model = new ProductModel() ;
            model.setId(crs.getString(crs.getColumnIndex("id")));
            model.setName(crs.getString(crs.getColumnIndex("name")));
            model.setImage_big_url(crs.getString(crs.getColumnIndex("imageurl")));
            model.setImgpath(crs.getString(crs.getColumnIndex("imagepath")));

            dataArray.add(model);
            x++;
        }
        crs.close();
        adapter.addAll(dataArray);
        adapter.notifyDataSetChanged();
        SaveSpotSynchronizeManager.closeDatabase(mydb);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows already held without querying the database again.
        adapter.notifyDataSetChanged();
        ResellerMainApplication.getInstance().trackScreenView("Product List Screen");
    }
}

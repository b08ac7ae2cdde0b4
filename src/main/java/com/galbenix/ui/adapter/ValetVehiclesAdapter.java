/*
 * Lists valet vehicles, each with an icon chosen by its make and a two-line text of color, model
 * and license. The icon index comes from turning the make into a "valet_" name, looking that name
 * up in a fixed string table, and passing the resulting index to DrawableSelector.getValetIcon.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.valet.ValetService;
import com.galbenix.model.valet.Vehicle;
import com.galbenix.ui.DrawableSelector;

import java.util.List;

public class ValetVehiclesAdapter extends BaseAdapter {

	private Context mContext;
	private List<Vehicle> data;
	@SuppressWarnings("unused")
	private ValetService service;
	
	public ValetVehiclesAdapter(Context c, List<Vehicle> data, ValetService service) {
		mContext = c;
		this.data = data;
		this.service = service;
	}

	public int getCount() {
		return data.size();
	}

	public Vehicle getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The row id is the vehicle's own id.
		return data.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Vehicle vehicle = data.get(position);
		View view;
		if(convertView == null){
			view = View.inflate(mContext, R.layout.valet_vehicle_item, null);
		} else {
			view = convertView;
		}
		
		// The make is lower-cased and its hyphens become underscores, so "Mercedes-Benz" gives
		// "valet_mercedes_benz" and "Harley-Davidson" gives "valet_harley_davidson". Spaces are
		// kept, so "Aston Martin" gives "valet_aston martin", which no table entry matches. A null
		// make throws NullPointerException here.
		String resName = "valet_" + vehicle.getMake().toLowerCase().replace('-', '_');
		ImageView image = (ImageView) view.findViewById(R.id.valet_vehicle_item_image);
		// The icon is looked up on every bind, so a recycled row gets the current vehicle's icon.
		image.setImageDrawable(DrawableSelector.getValetIcon(mContext, getValetImageIdByName(resName)));
		
		TextView textView = (TextView) view.findViewById(R.id.valet_vehicle_item_text);
		// Color and model share the first line and the license goes on a second. For example,
		// color "Red", model "Civic" and license "ABC123" show "Red Civic" above "ABC123".
		textView.setText(vehicle.getColor() + " " + vehicle.getModel() + "\n" + vehicle.getLicense());
		
		return view;
	}

	/** Maps a vehicle make resource name to the icon index used by DrawableSelector. */
	private int getValetImageIdByName(String name){
		// The lookup compares the whole name with equals, top to bottom, and returns the first
		// match; for example, "valet_bmw" returns 97. Because the caller lower-cases the make and
		// adds the prefix, only lower-case keys starting with "valet_" can ever match.
		if(name.equals("valet_acura")){
    		return 86;
    	} else if(name.equals("valet_alpharomeo")){
    		return 86;
    	} else if(name.equals("valet_amc")){
    		return 88;
    	} else if(name.equals("valet_aprilia")){
    		return 89;
    	} else if(name.equals("valet_astonmartin")){
    		return 90;
    	} else if(name.equals("valet_audi")){
    		return 91;
    	} else if(name.equals("valet_avanti")){
    		return 92;
    	} else if(name.equals("valet_badgered")){
    		return 93;
    	} else if(name.equals("valet_benelli")){
    		return 94;
    	} else if(name.equals("valet_bentley")){
    		return 95;
    	} else if(name.equals("valet_bimota")){
    		return 96;
    	} else if(name.equals("valet_bmw")){
    		return 97;
    	} else if(name.equals("valet_buick")){
    		return 98;
    	} else if(name.equals("valet_cadillac")){
    		return 99;
    	} else if(name.equals("valet_cagiva")){
    		return 100;
    	} else if(name.equals("valet_chevrolet")){
    		return 101;
    	} else if(name.equals("valet_chrysler")){
    		return 102;
    	} else if(name.equals("valet_daewoo")){
    		return 103;
    	} else if(name.equals("valet_daihatsu")){
    		return 104;
    	} else if(name.equals("valet_datsun")){
    		return 105;
    	} else if(name.equals("valet_delorean")){
    		return 106;
    	} else if(name.equals("valet_dodge")){
    		return 107;
    	} else if(name.equals("valet_ducati")){
    		return 108;
    	} else if(name.equals("valet_eagle")){
    		return 109;
    	} else if(name.equals("valet_ferrari")){
    		return 111;
    	} else if(name.equals("valet_fiat")){
    		return 112;
    	} else if(name.equals("valet_ford")){
    		return 113;
    	} else if(name.equals("valet_geo")){
    		return 114;
    	} else if(name.equals("valet_gmc")){
    		return 115;
    	} else if(name.equals("valet_harley_davidson")){
    		return 116;
    	} else if(name.equals("valet_honda")){
    		return 117;
    	} else if(name.equals("valet_hummer")){
    		return 118;
    	} else if(name.equals("valet_hyundai")){
    		return 119;
    	} else if(name.equals("valet_indianmotorcycle")){
    		return 120;
    	} else if(name.equals("valet_infiniti")){
    		return 121;
    	} else if(name.equals("valet_isuzu")){
    		return 122;
    	} else if(name.equals("valet_jaguar")){
    		return 123;
    	} else if(name.equals("valet_jeep")){
    		return 124;
    	} else if(name.equals("valet_kawasaki")){
    		return 125;
    	} else if(name.equals("valet_kia")){
    		return 126;
    	} else if(name.equals("valet_ktm")){
    		return 127;
    	} else if(name.equals("valet_lamborghini")){
    		return 128;
    	} else if(name.equals("valet_lancia")){
    		return 129;
    	} else if(name.equals("valet_landrover")){
    		return 130;
    	} else if(name.equals("valet_laverda")){
    		return 131;
    	} else if(name.equals("valet_lexus")){
    		return 132;
    	} else if(name.equals("valet_lincoln")){
    		return 133;
    	} else if(name.equals("valet_lotus")){
    		return 134;
    	} else if(name.equals("valet_maserati")){
    		return 135;
    	} else if(name.equals("valet_maybach")){
    		return 136;
    	} else if(name.equals("valet_mazda")){
    		// "valet_mercedes_benz" matches here and returns 138, which finishes the example
    		// traced in getView.
    		return 137;
    	} else if(name.equals("valet_mercedes_benz")){
    		return 138;
    	} else if(name.equals("valet_mercury")){
    		return 139;
    	} else if(name.equals("valet_merkur")){
    		return 140;
    	} else if(name.equals("valet_mini")){
    		return 141;
    	} else if(name.equals("valet_mitsubishi")){
    		return 142;
    	} else if(name.equals("valet_oldsmobile")){
    		return 144;
    	} else if(name.equals("valet_peugeot")){
    		return 145;
    	} else if(name.equals("valet_plymouth")){
    		return 146;
    	} else if(name.equals("valet_pontiac")){
    		return 147;
    	} else if(name.equals("valet_porsche")){
    		return 148;
    	} else if(name.equals("valet_renault")){
    		return 149;
    	} else if(name.equals("valet_rolls_royce")){
    		return 150;
    	} else if(name.equals("valet_saab")){
    		return 151;
    	} else if(name.equals("valet_saturn")){
    		return 152;
    	} else if(name.equals("valet_scion")){
    		return 153;
    	} else if(name.equals("valet_smart")){
    		return 154;
    	} else if(name.equals("valet_subaru")){
    		return 155;
    	} else if(name.equals("valet_suzuki")){
    		return 156;
    	}
		// Any name not in the table falls through to 110. This includes an empty make, which gives
		// just "valet_", and any make containing a space.
		return 110;
	}

}

package br.org.welmeno.mileumlugares.ui.helper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.Repository;

import java.util.List;

public class PlaceAdapter extends ArrayAdapter<Place> implements OnClickListener {

	private Context ctx;
	private List<Place> places;
	private Repository repo;
	
	public PlaceAdapter(Context ctx, List<Place> places, Repository repo) {
		super(ctx, R.layout.place_row, places);
		
		this.ctx = ctx;
		this.places = places;
		this.repo = repo;
	}
	
	@Override
	public long getItemId(int position) {
		return places.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Place p = places.get(position);
		
		ViewHolder holder;
		// Se não houver a view, infla um item na mão
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.place_row_check, null);
			
			// Cria o holder de view
			holder = new ViewHolder();
			
			// Pega os componentes graficos
			holder.chkVisited = (CheckBox) convertView.findViewById(R.id.placeVisited);
			holder.chkVisited.setOnClickListener(this);
			
			holder.txtCityState = (TextView) convertView.findViewById(R.id.placeCityState);
			holder.txtName = (TextView) convertView.findViewById(R.id.placeName);
			
			// Atrela o holder para uso posterior
			convertView.setTag(holder);
		} else {
			// Se possuir a view apenas pega
			holder = (ViewHolder) convertView.getTag();
		}

		// Atualiza a view 
		holder.chkVisited.setChecked(p.isVisited());
		holder.txtCityState.setText(p.getCity() + " - " + p.getState());
		holder.txtName.setText(p.getName());
		holder.chkVisited.setTag(p);

		return convertView;
	}
	
	@Override
	public void onClick(final View v) {
		// Cria uma thread para efetuar a atualização a fim de evitar erro de ANR 
		// Application Not Respond
		new Thread() {

			@Override
			public void run() {
				Place p = (Place) v.getTag();
				synchronized (p) {
					p.setVisited(!p.isVisited());
					
					Log.d("1001", "Atualizando " + p.getName() + " - " + p.getCity() + " - ID = " + p.getId());
					
					repo.markAsVisited(p);				
				}
			}
			
		}.start();
	}

	/**
	 * Classe para auxiliar a renderizar a lista sem ter que instanciar seguidas vezes as views
	 *
	 */
	static class ViewHolder {
		CheckBox chkVisited;
		TextView txtName, txtCityState;
	}
}

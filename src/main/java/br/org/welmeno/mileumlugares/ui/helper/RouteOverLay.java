package br.org.welmeno.mileumlugares.ui.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

public class RouteOverLay extends Overlay {

	private List<GeoPoint> geopoints;
	private Paint paint;
	
	public RouteOverLay(List<GeoPoint> geopoints) {
		this.geopoints = geopoints;
		
		// Inicializa a paint
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(5.0f);
		paint.setAlpha(120);
	}
	
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// Desenha a rota apenas na passada de sombra
		if (shadow && geopoints != null) {
			Projection projection = mapView.getProjection();
			
			// Points para poder evitar que sejam desenhados dois pontos no mesmo lugar
			Point p1 = null, p2 = null, prevP1 = new Point(), prevP2 = new Point();
			
			// Percorre o array e desenha a rota (parte por parte)
			for (int i = 0, l = geopoints.size(); i < l - 1; i++) {
				p1 = projection.toPixels(geopoints.get(i), null);
				p2 = projection.toPixels(geopoints.get(i + 1), null);
				
				// Só desenha se o segmento for diferente do anterior
				if (!(p1.x == prevP1.x && p1.y == prevP1.y && p2.x == prevP2.x && p2.y == prevP2.y)) {
					canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
				}
				
				prevP1 = p1;
				prevP2 = p2;
			}
		}
		
		return super.draw(canvas, mapView, shadow, when);
	}

}

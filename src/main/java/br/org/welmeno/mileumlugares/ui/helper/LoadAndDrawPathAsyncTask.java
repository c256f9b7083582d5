package br.org.welmeno.mileumlugares.ui.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.LocationHelper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LoadAndDrawPathAsyncTask extends AsyncTask<Void, Void, List<GeoPoint>> implements OnCancelListener {

	private Context context;
	
	// Mapa que receberá o desenho do trajeto
	private MapView map;
	
	// Pontos de origem/destino
	private GeoPoint source, destination;
	
	// Para evitar entrar em loop infinito caso o destino não seja encontrado
	private final int MAX_CALLS = 20;
	
	private ProgressDialog dialog; 
	
	/**
	 * Construtor
	 * @param map Mapa que receberá o desenho do trajeto
	 * @param source Ponto de origem 
	 * @param destination Ponto de destino
	 */
	public LoadAndDrawPathAsyncTask(MapView map, GeoPoint source, GeoPoint destination) {
		context = map.getContext();
		
		this.map = map;
		
		this.source = source;
		this.destination = destination;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		dialog = ProgressDialog.show(context, 
				context.getText(R.string.str_please_wait), 
				context.getText(R.string.str_loading_route), 
				true, true, this);
	}

	@Override
	protected List<GeoPoint> doInBackground(Void... params) {
		// Pontos obtidos pela consulta ao serviço de rotas do Google Maps
		List<GeoPoint> geopoints = new ArrayList<GeoPoint>();
		
		try {
			// Controla o número de loops da obtenção do trajeto 
			int iterator = 0;
			
			GeoPoint tempOrigin = source;
			
			while (true) {
				// Cria a conexão com o serviço de rotas
				HttpURLConnection urlConnection = getDirectionsConnection(tempOrigin);
				
				// Obtém a rota
				String encodedPoints = getDirections(urlConnection);
				if (encodedPoints != null) {
					List<GeoPoint> tmpGeopoints = getGeoPoints(encodedPoints);
					urlConnection.disconnect();
					
					// Adiciona os pontos já com as coordenadas para renderizar
					geopoints.addAll(tmpGeopoints);
					
					if (!geopoints.isEmpty())
						tempOrigin = geopoints.get(geopoints.size()-1);
					
					// Se estiver a no máximo 1 KM do destino, pode desenhar o trajeto
					if (!(getDistance(tempOrigin, destination) > 1)) {
						return geopoints;
					}
					
					iterator++;
				} else {
					urlConnection.disconnect();
					iterator++;
				}
				
				if (iterator >= MAX_CALLS)
					return geopoints;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(List<GeoPoint> result) {
		super.onPostExecute(result);
		
		List<Overlay> overlays = map.getOverlays();
		overlays.add(new RouteOverLay(result));
		
		zoomToSpan(source, destination);
		
		dialog.dismiss();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		dialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dlg) {
		cancel(true);
	}
	
	/**
	 * Cria a conexão HTTP para o serviço de rotas
	 * @param tempOrigin Ponto de origem
	 * @return HttpUrlConnection
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ProtocolException
	 */
	private HttpURLConnection getDirectionsConnection(GeoPoint tempOrigin) throws MalformedURLException, IOException, ProtocolException {
		// Obtém a URL 
		String url = getURL(tempOrigin, destination).toString();

		URL directionsURL = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) directionsURL.openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoOutput(false);
		urlConnection.setDoInput(true);
		urlConnection.connect();

		return urlConnection;
	}
	
	/**
	 * Obtém a rota de acordo com a conexão HTTP setada e também parseia o retorno do serviço XML
	 * @param conn Conexão HTTP
	 * @return Coordenadas dos pontos
	 */
	private String getDirections(URLConnection conn) {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			// Utiliza o parser XML para extrair as rotas (GeometryCollection)
			Document doc = docBuilder.parse(conn.getInputStream());
			
			if (doc.getElementsByTagName("GeometryCollection").getLength() > 0) {
				return doc.getElementsByTagName("GeometryCollection")
						.item(0).getFirstChild().getFirstChild()
						.getFirstChild().getNodeValue();
			}
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Converte a lista de coordenadas "lng,lat" separadas por espaço em GeoPoints,
	 * ignorando o primeiro ponto
	 * @param encodedPoints Coordenadas retornadas pelo serviço
	 * @return Lista de GeoPoints
	 */
	private List<GeoPoint> getGeoPoints(String encodedPoints) {
		List<GeoPoint> geopoints = new ArrayList<GeoPoint>();
		
		String[] points = encodedPoints.split(" ");
		String[] coords = points[0].split(",");
		
		GeoPoint startGP = new GeoPoint((int) (Double.parseDouble(coords[1]) * 1E6), (int) (Double.parseDouble(coords[0]) * 1E6));
		for (int i = 1; i < points.length; i++) {
			coords = points[i].split(",");

			GeoPoint gp = new GeoPoint((int) (Double.parseDouble(coords[1]) * 1E6), (int) (Double.parseDouble(coords[0]) * 1E6));
			geopoints.add(gp);
		}
		
		return geopoints;
	}
	
	/**
	 * Centraliza o mapa nas coordenadas informadas
	 * @param gps
	 */
	private void zoomToSpan(GeoPoint... gps) {
		// Guarda os valores mínimos e máximos das coordenadas
		int latminE6, latmaxE6, lonminE6, lonmaxE6;
		latminE6 = 81000000; latmaxE6 = -81000000; 
		lonminE6 = 181000000; lonmaxE6 = -181000000;
		
		for (GeoPoint gp : gps) {
			int latE6 = gp.getLatitudeE6();
			int longE6 = gp.getLongitudeE6();
			
			latminE6 = Math.min(latE6, latminE6);
			latmaxE6 = Math.max(latE6, latmaxE6);
			
			lonminE6 = Math.min(longE6, lonminE6);
			lonmaxE6 = Math.max(longE6, lonmaxE6);
		}
		
		map.getController().zoomToSpan(Math.abs(latmaxE6 - latminE6), Math.abs(lonmaxE6 - lonminE6));
		map.getController().animateTo(new GeoPoint( (latmaxE6 + latminE6)/2, (lonmaxE6 + lonminE6)/2 ));
	}
	
	/**
	 * Calcula a distância entre dois pontos
	 * @param gp1
	 * @param gp2
	 * @return Distância em KM
	 */
	private double getDistance(GeoPoint gp1, GeoPoint gp2) {
		LocationHelper locationHelper = LocationHelper.getInstance(context);
		
		double distanceInKMs =
				locationHelper.calculaDistKMFromCoordenate(
						gp1.getLatitudeE6() / 1E6,
						gp1.getLongitudeE6() / 1E6,
						gp2.getLatitudeE6() / 1E6,
						gp2.getLongitudeE6() / 1E6);
		
		return distanceInKMs;
	}
	
	/**
	 * Cria a URL para o serviço de rotas do Google Maps
	 * @param src GeoPoint de origem
	 * @param dst	GeoPoint de destino
	 * @return StringBuilder com a URL criada
	 */
	private StringBuilder getURL(GeoPoint src, GeoPoint dst) {
		StringBuilder urlString = new StringBuilder();
		urlString.append("http://maps.google.com/maps?f=d&hl=en");
		urlString.append("&saddr=");//from
		urlString.append(Double.toString( src.getLatitudeE6() / 1.0E6 ));
		urlString.append(",");
		urlString.append(Double.toString( src.getLongitudeE6() / 1.0E6 ));
		urlString.append("&daddr=");//to
		urlString.append(Double.toString(dst.getLatitudeE6()/1.0E6 ));
		urlString.append(",");
		urlString.append(Double.toString(dst.getLongitudeE6()/1.0E6 ));
		urlString.append("&ie=UTF8&0&om=0&output=kml");
		
		return urlString;
	}

}

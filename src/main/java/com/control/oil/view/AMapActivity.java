/*
 * Shows vehicles on an AMap map: initMap must run first with a MapView, since it sets aMap and the
 * coordinate converter that every other method uses. Positions arrive as GPS latitude and
 * longitude strings and pass through toMapLatLng before drawing. The kind of each marker is stored
 * in its snippet (a terminal id for fleet cars, "2" for the tracked car, "3" for a record point,
 * "4" for a refuel report), and most carry their list index in the title. getInfoWindow and
 * onInfoWindowClick read these two fields back to choose a layout and a data row. A Handler loop
 * recentres on selectedCar while auto refresh is on, and lifecycle callbacks are forwarded to the
 * MapView.
 */
package com.control.oil.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.control.oil.R;
import com.control.oil.base.BaseActivity;
import com.control.oil.pojo.CarPojo;
import com.control.oil.pojo.RecordPojo;
import com.control.oil.pojo.ReportPojo;
import com.control.oil.ui.CarMonitor;
import com.control.oil.ui.CarRecordMenu;
import com.control.oil.ui.CarReport;

import java.util.ArrayList;
import java.util.List;

public class AMapActivity extends BaseActivity implements
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,AMap.OnMapClickListener, AMap.OnMarkerClickListener{
	 private MapView mapView;
	 private AMap aMap;
	 private View infoView;
	 private List<CarPojo> carList;
	 private List<ReportPojo> reportList;
	 private CoordinateConverter coordinateConverter;
	 /**
	  * Shows the car function list from an info window click; created in initMap.
	  */
	 private OilDialogs actionMenu;
	 /**
	  * Marker whose info window was built last, so a map click can hide it.
	  */
	 private Marker selectedMarker;
	 private GeocodeSearch geocodeSearch;
	 /**
	  * First converted point of the last drawn route; showRecordMarkers centres on it.
	  */
	 private LatLng recordStartPoint;
	 private int zoomLevel=10;
	 /**
	  * Markers from the last showCars or showReportMarkers call; cleared together with the map.
	  */
	 private List <Marker> carMarkers=new ArrayList<Marker>();
	 /**
	  * Limits the automatic camera move in showCars to the first non-empty list.
	  */
	 private boolean firstLoad=true;
	 /**
	  * Marker of the tracked car; null means the next updateCarMarker call creates it.
	  */
	 private Marker gpsMarker=null;
	 /**
	  * Car whose position the tracking loop follows; set by updateCarMarker.
	  */
	 private CarPojo selectedCar=null;
	 private Handler handler=new Handler();
	 private Runnable trackRunnable=new Runnable(){
		@Override
		public void run() {
			// Reschedules itself before anything else, so the loop keeps running every 2 seconds
			// while selectedCar is null.
			handler.postDelayed(this, 2000);
			if(selectedCar!=null){
				aMap.animateCamera(CameraUpdateFactory.
						     changeLatLng(toMapLatLng(new LatLng(Double.parseDouble(selectedCar.getGpsLatiTude()),
						    		 Double.parseDouble(selectedCar.getGpsLongiTude())))),
						    500,null);
			}	
		}
	 };
	 
	 /**
	  * Accumulates record markers across showRecordMarkers calls; its positions match recordList
	  * indexes only while every record has coordinates.
	  */
	 private List<Marker> recordMarkers=new ArrayList<Marker>();
	 private List<RecordPojo> recordList=new ArrayList<RecordPojo>();

		
	 public void initMap(MapView mapView,Bundle bundle){
		 this.mapView=mapView;
		 // The MapView needs its own onCreate with the saved state before getMap is used.
		 this.mapView.onCreate(bundle);
		 coordinateConverter=new CoordinateConverter(this);
		 actionMenu=new OilDialogs(this);
		 // Listeners are registered only the first time a map is obtained.
		 if (aMap == null) {
			 aMap = mapView.getMap();
			 aMap.setOnMapClickListener(this);
			 aMap.setOnMarkerClickListener(this);
			 aMap.setInfoWindowAdapter(this);
			 aMap.setOnInfoWindowClickListener(this);
		 }
	 }
	 
	 /**
	  * Ignores a null list. On the first non-empty list it centres on the first car at zoom level
	  * 10, if that car has coordinates. Cars without coordinates get no marker, but the title
	  * keeps the original index i. For example, with three cars where car 1 lacks coordinates, the
	  * markers are titled "0" and "2", so fillCarInfo still reads the right carList row.
	  */
	 public void showCars(List<CarPojo> list){
		if(list != null){
	     carList=list;
		 //初始视图
	     if(carList.size()>0&&firstLoad){
	    	 firstLoad=false;
	    	 if(carList.get(0).getGpsLatiTude()!=null&&carList.get(0).getGpsLongiTude()!=null){
	    		 this.moveCamera(this.toMapLatLng(new LatLng(
	    			 Double.parseDouble(carList.get(0).getGpsLatiTude()),
	    			 Double.parseDouble(carList.get(0).getGpsLongiTude())))
	    		 		,zoomLevel);
	    	 }
	     }
		 // clear() removes every overlay, including record, report and tracked-car markers and
		 // routes. carMarkers is reset to match, and the tracked car is drawn anew on its next update.
		 aMap.clear();
		 carMarkers.clear();
		 gpsMarker=null;
	     //显示车辆
		 for(int i=0;i<list.size();i++){
			if(list.get(i).getGpsLatiTude()!=null&&list.get(i).getGpsLongiTude()!=null){
			 MarkerOptions option = new MarkerOptions()
			   .title(""+i)
			   .snippet(list.get(i).getTerminalId())
			   .position(toMapLatLng(
				   new LatLng(Double.parseDouble(list.get(i).getGpsLatiTude()),
						   Double.parseDouble(list.get(i).getGpsLongiTude()))));
			 // State 1 gives a blue icon, state 2 a green one, and any other value a grey one.
			 switch(list.get(i).getState()){
				 case 1:
					 option.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));
					 break;
			     case 2:
			    	option.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
			    	break;
			     default:
						option.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_grey));
					    break;
			 }
			 Marker marker=aMap.addMarker(option);
			 // The rotation is the negated heading, so "90" becomes -90; getGpsAngle must parse as
			 // a float.
			 marker.setRotateAngle(0-Float.parseFloat(list.get(i).getGpsAngle()));
			 carMarkers.add(marker);
			 }
		    }
		}
	 }
	 
	 /**
	  * Compares the terminal id against each marker's snippet. Every match opens its window and
	  * pans the camera, so with duplicate ids the last match ends up centred.
	  */
	 public void focusCarMarker(String terminalId){
		for(Marker marker:carMarkers){
			if(marker.getSnippet().equals(terminalId)){
				marker.showInfoWindow();
				aMap.animateCamera(CameraUpdateFactory.
					     changeLatLng(marker.getPosition()),
					    500,null);
			}
		}
	 }
	 
	 private void moveCamera(LatLng target,int zoom){
		 // Uses tilt 0 and bearing 0 and animates over 500 ms.
		 CameraPosition position =new CameraPosition(target,zoom,0,0);
		 aMap.animateCamera(CameraUpdateFactory.newCameraPosition(position),
		    		 500,null);
	 }
	 
	 @Override
	 public void onMapClick(LatLng latlng) {
		 if(selectedMarker!=null){
		     selectedMarker.hideInfoWindow();	 
		 }
	 }

	 @Override
	 public boolean onMarkerClick(Marker marker) {
		 // Returning false leaves the click to the map's default handling, which opens the window
		 // built by getInfoWindow.
		 return false;
	 }

	 @Override
	 public View getInfoWindow(Marker marker) {
		 // Chooses a layout from the snippet. Any snippet other than "2", "3" or "4" is treated as
		 // a fleet car, whose title indexes carList.
		 if(marker.getSnippet().equals("2")){
			 selectedMarker=marker;
			 infoView =getLayoutInflater().inflate(R.layout.map_windows_gps_item,null);
			 fillGpsInfo(marker,infoView);
		 }else if(marker.getSnippet().equals("3")){
			 selectedMarker=marker;
			 infoView =getLayoutInflater().inflate(R.layout.map_windows_record_item,null);
			 fillRecordInfo(marker,infoView);
		 }
		 else if(marker.getSnippet().equals("4")){
			 selectedMarker=marker;
			 infoView =getLayoutInflater().inflate(R.layout.map_windows_record_item,null);
			 fillReportInfo(marker,infoView);
		 }
		 else{
			 selectedMarker=marker;
		     infoView =getLayoutInflater().inflate(R.layout.map_windows_item,
				     null);
	         fillCarInfo(marker,infoView);
		 }
		 return infoView;
	 }

   @Override	
	public View getInfoContents(Marker marker) {
		// getInfoWindow always returns a view, so no content view is supplied.
		return null;
	}
	 
	@Override
	protected void onResume(){
		super.onResume();
		if(mapView!=null){
			mapView.onResume();	
		}
	}
	 
	@Override
	protected void onPause(){
		super.onPause();
		if(mapView!=null){
		    mapView.onPause();	
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		if(mapView!=null){
			mapView.onSaveInstanceState(bundle);	
		}
	}
		 
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    // Stops the self-posting tracking loop before the map is destroyed.
	    handler.removeCallbacks(trackRunnable);
	    if(mapView!=null){
			mapView.onDestroy();	
		}
	}
	 
	private void fillCarInfo(Marker marker,View view){
		// The title holds the car's index in carList, as set by showCars.
		int index=Integer.parseInt(marker.getTitle());
		TextView car=(TextView)view.findViewById(R.id.ItemLicense);
		TextView gpsOil=(TextView)view.findViewById(R.id.ItemOil);
		TextView gpsSpeed=(TextView)view.findViewById(R.id.ItemSpeed);
		car.setText(carList.get(index).getLicense());
		gpsOil.setText("油量："+carList.get(index).getGpsOil()+"L");
		gpsSpeed.setText("速度："+carList.get(index).getGpsSpeed()+"km/h");
	 }
		
	 private void fillGpsInfo(Marker marker,View view){
		 TextView gpsSpeed=(TextView)view.findViewById(R.id.GpsSpeed);
		 TextView gpsAddress=(TextView)view.findViewById(R.id.GpsAddress);
		 TextView gpsOil=(TextView)view.findViewById(R.id.GpsOil);
		 // Fields stay empty until updateCarMarker has set a car.
		 if(selectedCar!=null){
		   gpsOil.setText("油量："+selectedCar.getGpsOil()+"L");
		   gpsSpeed.setText("速度："+selectedCar.getGpsSpeed()+"km/h");
		   // The address is filled in later, when the async geocode result arrives.
		   loadAddress(gpsAddress,selectedCar);
		 }
	}
		
	 private void fillRecordInfo(Marker marker,View view){
		 TextView recordOil=(TextView)view.findViewById(R.id.RecordOil);
		 TextView recordTime=(TextView)view.findViewById(R.id.RecordTime);
		 RecordPojo pojo=recordList.get(Integer.parseInt(marker.getTitle()));
		 recordOil.setText("油量："+pojo.getOil());
		 recordTime.setText(pojo.getRTime());
	 }

	 private void fillReportInfo(Marker marker,View view){
		 TextView recordOil=(TextView)view.findViewById(R.id.RecordOil);
		 TextView recordTime=(TextView)view.findViewById(R.id.RecordTime);
		 ReportPojo pojo=reportList.get(Integer.parseInt(marker.getTitle()));
		 recordOil.setText("加油量："+pojo.getOilAdd()+"L");
		 recordTime.setText("加油时间："+pojo.getTimeAddOil());
	 }
	 
	 
	 /**
	  * Reverse-geocodes the car's converted position within a radius of 200. When the result code
	  * is 1000 and a formatted address exists, that address is written into the view. Any other
	  * result leaves the text unchanged. Each call creates a new GeocodeSearch.
	  */
	 private void loadAddress(final TextView addressView,CarPojo pojo){
		geocodeSearch=new GeocodeSearch(this);
		LatLng latlng=new LatLng(Double.parseDouble(pojo.getGpsLatiTude()),
				 Double.parseDouble(pojo.getGpsLongiTude())); 
		latlng=this.toMapLatLng(latlng);
		RegeocodeQuery query=new RegeocodeQuery(
				new LatLonPoint(latlng.latitude, latlng.longitude) , 200,GeocodeSearch.GPS);
		geocodeSearch.getFromLocationAsyn(query);  
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			 @Override
			 public void onRegeocodeSearched(RegeocodeResult result, int rCode) {  
				 if (rCode == 1000) {  
					if (result != null && result.getRegeocodeAddress() != null 
				   			&& result.getRegeocodeAddress().getFormatAddress() != null){ 
						String address = result.getRegeocodeAddress().getFormatAddress();  
						addressView.setText(address);
					}
			    }
		  } 
		  @Override
		  public void onGeocodeSearched(GeocodeResult result, int rCode) {}
	    });
	 }
	 
	public LatLng toMapLatLng(LatLng oldLatLng){
		// Treats the input as GPS coordinates and converts it to the map's coordinate system.
		// coordinateConverter is null until initMap has run.
		return coordinateConverter.coord(oldLatLng).from(CoordinateConverter.CoordType.GPS).convert();
	}

	/**
	 * Key 1 opens the monitor, but only when the car has coordinates; otherwise it shows a toast.
	 * Key 2 opens the record menu and key 3 opens the report. Each target receives the car as the
	 * serializable extra "pojo". Any other key does nothing.
	 */
	public class CarActionListener extends OilDialogs.ActionCallback{
		 @Override
		public void onSelect(CarPojo pojo, int key) {
			 super.onSelect(pojo, key);
			 switch(key){
				case 1:
				    if(pojo.getGpsLatiTude()!=null&&pojo.getGpsLongiTude()!=null){
					 Intent intent = new Intent();
					 intent.setClass(AMapActivity.this, CarMonitor.class);
					 Bundle bundle = new Bundle();
					 bundle.putSerializable("pojo", pojo);
					 intent.putExtras(bundle);
					 startActivity(intent);
				    }else{
					 Toast.makeText(getApplicationContext(), "经纬度未识别.",Toast.LENGTH_SHORT).show();	
					}
				    break;
				case 2:
					Intent intent1 = new Intent();
					intent1.setClass(AMapActivity.this, CarRecordMenu.class);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("pojo", pojo);
					intent1.putExtras(bundle1);
					startActivity(intent1);
					break;
			    case 3:
			    	Intent intent2 = new Intent();
					intent2.setClass(AMapActivity.this, CarReport.class);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("pojo", pojo);
					intent2.putExtras(bundle2);
					startActivity(intent2);
					break;
			}
		 }	 
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only a car's window opens the function list: the title of a car marker is its carList
		// index, while the tracked car, record points and refuel reports hold none.
		String kind=marker.getSnippet();
		if(!kind.equals("2")&&!kind.equals("3")&&!kind.equals("4")){
			actionMenu.showFunList(carList.get(Integer.parseInt(marker.getTitle())),new CarActionListener());
		}
	}

	/**
	 * Stores the car for the tracking loop. The first call after a reset creates the marker with
	 * snippet "2" and no title, then centres on it at zoom level 10. Later calls move the marker
	 * and update its rotation and state icon. With a null car, nothing is drawn and tracking stops
	 * recentring. showCars and showReportMarkers set gpsMarker back to null, so the next call
	 * creates the marker again.
	 */
	public void updateCarMarker(CarPojo car){
		selectedCar=car;
		if(gpsMarker == null&& selectedCar!=null){
			MarkerOptions option = new MarkerOptions()
			   .snippet("2")
			   .position(toMapLatLng(
			   new LatLng(
					   Double.parseDouble(car.getGpsLatiTude()),
					   Double.parseDouble(car.getGpsLongiTude()))));
			 switch(selectedCar.getState()){
			 	case 1:
			 		option.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));
			 		break;
			    case 2:
			       	option.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
			       	break;
			    default:
						option.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_grey));
						break;
			  }
			  gpsMarker=aMap.addMarker(option);
			  gpsMarker.setRotateAngle(0-Float.parseFloat(car.getGpsAngle()));
			  this.moveCamera(toMapLatLng(new LatLng(Double.parseDouble(car.getGpsLatiTude()),
		 			Double.parseDouble(car.getGpsLongiTude()))), zoomLevel);
        }else{
        	if(selectedCar!=null){
			 gpsMarker.setPosition(this.toMapLatLng(
					 new LatLng(Double.parseDouble(car.getGpsLatiTude()),
							 Double.parseDouble(car.getGpsLongiTude()))));
			 gpsMarker.setRotateAngle(0-Float.parseFloat(car.getGpsAngle()));
			 switch(selectedCar.getState()){
			 	case 1:
			 		gpsMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));
			 		break;
			    case 2:
			    	gpsMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
			    	break;
			    default:
					gpsMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_grey));
					break;
			  }
	    	}
        }
	}
	
	public void setSatelliteMode(Boolean flag){
		if(flag){
			aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
		}else{
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		}
	}
	
	public void setTrafficVisible(Boolean flag){
		aMap.setTrafficEnabled(flag);
	}
	
	/**
	 * Passing true posts the tracking loop, and passing false removes every pending post of it.
	 */
	public void setAutoRefresh(Boolean flag){
		if(flag){
			handler.postDelayed(trackRunnable,5000);
			handler.post(trackRunnable);
		}else{
			handler.removeCallbacks(trackRunnable);
		}
	}
	
	/**
	 * Draws all points as one opaque red line, so every point needs numeric
	 * coordinates. The first point is kept for showRecordMarkers.
	 */
	public void drawRecordRoute(List<RecordPojo> list){
		// An empty list adds an empty line and leaves recordStartPoint unchanged.
		List<LatLng> routeList=new ArrayList<LatLng>();
		for(int i=0;i<list.size();i++){
			routeList.add(toMapLatLng(
					new LatLng(Double.parseDouble(list.get(i).getLatiTude()),
							   Double.parseDouble(list.get(i).getLongiTude()))));
			if(i==0){
				recordStartPoint=toMapLatLng(
						new LatLng(Double.parseDouble(list.get(i).getLatiTude()),
								   Double.parseDouble(list.get(i).getLongiTude())));	
		    }
		}
		PolylineOptions options=new PolylineOptions();
		options.addAll(routeList);
		options.color(Color.RED);
		aMap.addPolyline(options);
	}
	
	/**
	 * recordStartPoint is set only by drawRecordRoute, so that method must run first. Markers are
	 * added on top of the existing overlays without clearing the map. Records without coordinates
	 * are skipped, and each title is the index into recordList.
	 */
	public void showRecordMarkers(List<RecordPojo> list){
		moveCamera(recordStartPoint, 11);
		recordList=list;
		for(int i=0;i<recordList.size();i++){
			if(recordList.get(i).getLatiTude()!=null&&recordList.get(i).getLongiTude()!=null){
				 MarkerOptions option = new MarkerOptions()
				   .title(""+i)
				   .snippet("3")
				   .position(toMapLatLng(
					   new LatLng(Double.parseDouble(recordList.get(i).getLatiTude()),
							      Double.parseDouble(recordList.get(i).getLongiTude()))));
		         option.icon(BitmapDescriptorFactory.fromResource(R.drawable.record_icon));
		         Marker marker=aMap.addMarker(option);
		         // Centres the anchor, so the rotation turns the icon about its middle.
		         marker.setAnchor(0.5f, 0.5f);
				 marker.setRotateAngle(0-Float.parseFloat(recordList.get(i).getAngle()));
			     recordMarkers.add(marker);
			 }
		}
	}
	
	/**
	 * Shows only the marker at the given index and pans to it within 100 ms. An index outside the
	 * list hides every record marker.
	 */
	public void focusRecord(int index){
		for(int i=0;i<recordMarkers.size();i++){
			if(i==index){
				recordMarkers.get(i).setVisible(true);
				 aMap.animateCamera(CameraUpdateFactory.
						     changeLatLng(recordMarkers.get(i).getPosition()),
						    100,null);
			}else{
				recordMarkers.get(i).setVisible(false);
			}
		}
	}
	
	/**
	 * Makes every record marker visible again and pans to the first one.
	 */
	public void showAllRecords(){
		for(int i=0;i<recordMarkers.size();i++){
				recordMarkers.get(i).setVisible(true);
				if(i==0){
					 aMap.animateCamera(CameraUpdateFactory.
						     changeLatLng(recordMarkers.get(0).getPosition()),
						    100,null);
				}
		}	
	}
	
	/**
	 * Ignores a null list. Unlike showCars, this centres on the first report on every call. It
	 * then clears the map and draws each report with the default icon. Its title is the index into
	 * reportList, and the markers are kept in carMarkers.
	 */
	public void showReportMarkers(List<ReportPojo> list){
		 //初始视图
	     if(list!=null){
	     reportList=list;
	     if(reportList.size()>0){
	    	 if(reportList.get(0).getLatiTude()!=null&&reportList.get(0).getLongiTude()!=null){
	    		 this.moveCamera(this.toMapLatLng(new LatLng(
	    			 Double.parseDouble(reportList.get(0).getLatiTude()),
	    			 Double.parseDouble(reportList.get(0).getLongiTude())))
	    		 		,zoomLevel);
	    	 }
	     }
		 aMap.clear();
		 carMarkers.clear();
		 gpsMarker=null;
	     //显示加油点
		 for(int i=0;i<list.size();i++){
			if(list.get(i).getLatiTude()!=null&&list.get(i).getLongiTude()!=null){
			 MarkerOptions option = new MarkerOptions()
			   .title(""+i)
			   .snippet("4")
			   .position(toMapLatLng(
				   new LatLng(Double.parseDouble(list.get(i).getLatiTude()),
						   Double.parseDouble(list.get(i).getLongiTude()))));
			 Marker marker=aMap.addMarker(option);
			 carMarkers.add(marker);
			 }
		    }
		 }
	 }
}

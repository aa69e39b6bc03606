/*
 * Serializable holder of a trend's display strings. Its getter and setter pairs store and return
 * each value unchanged, with no parsing or checks.
 */
package com.zennero.vos.model;

import java.io.Serializable;

public class TrendsFeed implements Serializable {
      

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 2877708510452357598L;
		
		/**
		 * The five scale bar fields and scaleNumber are all strings, so any numeric meaning is
		 * left to the code that reads them, and null means unset.
		 */
		private String scaleBar1;
 		private String scaleBar2;
		private String scaleBar3;
		private String scaleBar4;
		private String scaleBar5;
		private String scaleNumber;
		/**
		 * sourceUrl and photoUrl are kept exactly as given; no URL format is enforced here.
		 */
		private String sourceUrl;
		private String source;
		private String photoUrl;
		/**
		 * Every field is a String, so Java serialization of an instance needs nothing more than
		 * the marker interface.
		 */
		private String trendTitle;

		
		public String getScaleBar1() {
			return scaleBar1;
		}
		public void setScaleBar1(String scaleBar1) {
			this.scaleBar1 = scaleBar1;
		}
		public String getScaleBar2() {
			return scaleBar2;
}
		public void setScaleBar2(String scaleBar2) {
			this.scaleBar2 = scaleBar2;
		}
		public String getScaleBar3() {
			return scaleBar3;
		}
		public void setScaleBar3(String scaleBar3) {
			this.scaleBar3 = scaleBar3;
		}
		public String getScaleBar4() {
			return scaleBar4;
		}
		public void setScaleBar4(String scaleBar4) {
			this.scaleBar4 = scaleBar4;
		}
		public String getScaleBar5() {
			return scaleBar5;
		}
		public void setScaleBar5(String scaleBar5) {
			this.scaleBar5 = scaleBar5;
		}
		public String getScaleNumber() {
			return scaleNumber;
		}
		public void setScaleNumber(String scaleNumber) {
			this.scaleNumber = scaleNumber;
		}
		public String getSourceUrl() {
			return sourceUrl;
		}
		public void setSourceUrl(String sourceUrl) {
			this.sourceUrl = sourceUrl;
		}
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public String getPhotoUrl() {
			return photoUrl;
		}
		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}
		public String getTrendTitle() {
			return trendTitle;
		}
		public void setTrendTitle(String trendTitle) {
			this.trendTitle = trendTitle;
		}




		
		

}

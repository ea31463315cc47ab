/*
 * Groups integer-returning methods into non-static inner classes, each group reached through a
 * method on the outer object. Most groups hold two kinds of member. There are codeX-style methods
 * whose bodies run throw null, so a call raises a NullPointerException, or for a few returns -1.
 * There are also named getters that return 0 or forward to another getter in the same group. The
 * getXxxIds methods near the end build a new group object on every call. Since every group is an
 * inner class, each group instance is bound to the CallServiceApi that created it.
 */
package com.altaria.android.ims.call;

/**
 * Groups of integer codes, each group returned by its own accessor.
 */
public class CallServiceApi {
	
	/**
	 * Takes no arguments and sets no state. The outer object exists so that the inner group
	 * classes have an enclosing instance. Code outside this class must create groups through an
	 * instance, as in api.new CallOptions() or api.getDimenIds(). A bare new CallOptions() outside
	 * the class has no CallServiceApi to bind to and does not compile.
	 */
	public CallServiceApi(){
		
	}

    /**
     * Declared to return the CallOptions group, but its body runs throw null, so every call raises
     * a NullPointerException before any object is made. A caller that needs a CallOptions instance
     * gets one from getDimenIds, which creates it with new.
     */
    public CallOptions callOptions(){ throw null; };

    /**
     * Group returned fresh by getDimenIds. Its codea member runs throw null and never yields a
     * value, while the two named getters give 0. To change what callers receive, a subclass of
     * CallServiceApi overrides getDimenIds to return an inner subclass of CallOptions whose
     * getters return other values.
     */
    public class CallOptions{ public int codea(){ throw null;} 

    	/**
    	 * Both getters here return the fixed value 0, which the class comments treat as meaning no
    	 * resource. A caller that compares the result with 0 takes its no-resource branch for the
    	 * base class. It gets a usable id only when a subclass overrides the getter.
    	 */
    	public int getCommonListEmptyTextSize() { return 0; }
    	public int getCommonListPadding() { return 0; }
    };

    
    /**
     * Declared to hand out the CallListener group, but the body runs throw null, so a call raises
     * a NullPointerException and no listener group is created. getArrayIds is the method in this
     * class that actually builds a CallListener with new.
     */
    public CallListener callListener(){ throw null; };

    /**
     * Group returned fresh by getArrayIds. codea and codeb both end in throw null. The two named
     * getters return 0, and tabNames reads its value through one of them rather than holding its
     * own constant.
     */
    public class CallListener{ 
        /**
         * Like every throwing member in this file, the int return type is satisfied only because
         * the body ends in a throw statement. The method completes abruptly with a
         * NullPointerException and produces no value for the caller.
         */
        public int codea(){ throw null;}
        public int codeb(){ throw null;}
    

    	/**
    	 * Returns 0 and reads no other member, so overriding it changes only this name. By
    	 * contrast, overriding getSp01CreateTabVals also changes tabNames below.
    	 */
    	public int getSipIpHeaderTosValues() { return 0; }
    	public int getSp01CreateTabVals() { return 0; }
    	/**
    	 * Gets its value by a virtual call to getSp01CreateTabVals instead of returning a
    	 * constant, so both names give the same number on one object unless tabNames itself is
    	 * overridden. In the base class both give 0. If a subclass makes getSp01CreateTabVals
    	 * return 7, tabNames returns 7 with no change of its own. Override the target getter, not
    	 * this alias, when both names must stay in step.
    	 */
    	public int tabNames() { return getSp01CreateTabVals(); }
    };

    /**
     * Declared return type is CapabilityCodes, but the body runs throw null and raises a
     * NullPointerException. An instance of this group is obtained from getColorIds, which creates
     * one with new on each call.
     */
    public CapabilityCodes capabilityCodes(){ throw null; };

    /**
     * Group handed out by getColorIds. It holds bare code members (uppercase then lowercase
     * letters), block-bodied code members with a 0 or 1 suffix, and then the color and monitor
     * getters. Every code member in this group runs throw null, so none returns normally. Only the
     * get methods produce a value, and each of them returns 0.
     */
    public class CapabilityCodes{
    	public int codeB(){throw null;}
    	public int codeC(){throw null;}
    	public int codeD(){throw null;}
    	public int codeE(){throw null;}
    	public int codeF(){throw null;}
    	public int codeG(){throw null;}
    	public int codeH(){throw null;}
    	public int codeI(){throw null;}
    	public int codeK(){throw null;}
    	public int codeL(){throw null;}
    	public int codeM(){throw null;}
    	public int codeN(){throw null;}
    	public int codeO(){throw null;}
    	public int codeP(){throw null;}
    	public int codeQ(){throw null;}
    	public int codeU(){throw null;}
    	public int codeV(){throw null;}
    	public int codeW(){throw null;}
    	/**
    	 * The lowercase run codea to codez mirrors the uppercase run above it but has every
    	 * letter, while the uppercase run skips some letters such as J and R. Every member in both
    	 * runs throws a NullPointerException when called.
    	 */
    	public int codea(){throw null;}
    	public int codeb(){throw null;}
    	public int codec(){throw null;}
    	public int coded(){throw null;}
    	public int codee(){throw null;}
    	public int codef(){throw null;}
    	public int codeg(){throw null;}
    	public int codeh(){throw null;}
    	public int codei(){throw null;}
    	public int codej(){throw null;}
    	public int codek(){throw null;}
    	public int codel(){throw null;}
    	public int codem(){throw null;}
    	public int coden(){throw null;}
    	public int codeo(){throw null;}
    	public int codep(){throw null;}
    	public int codeq(){throw null;}
    	public int coder(){throw null;}
    	public int codes(){throw null;}
    	public int codet(){throw null;}
    	public int codeu(){throw null;}
    	public int codev(){throw null;}
    	public int codew(){throw null;}
    	public int codex(){throw null;}
    	public int codey(){throw null;}
    	public int codez(){throw null;}
    	
		/**
		 * From here the members use three-line block bodies, but they behave like the one-line
		 * members above: the body runs throw null and the call ends with a NullPointerException.
		 * Layout is the only difference; neither form stores or computes anything.
		 */
		public int codeA() {
			throw null;
		}
		public int codeA0() {
			throw null;
		}
		public int codeA1() {
			throw null;
		}
		public int codeB0() {
			throw null;
		}
		public int codeB1() {
			throw null;
		}
		public int codeC0() {
			throw null;
		}
		public int codeC1() {
			throw null;
		}
		public int codeD0() {
			throw null;
		}
		public int codeD1() {
			throw null;
		}
		public int codeE0() {
			throw null;
		}
		public int codeE1() {
			throw null;
		}
		public int codeF0() {
			throw null;
		}
		public int codeF1() {
			throw null;
		}
		public int codeG0() {
			throw null;
		}
		public int codeG1() {
			throw null;
		}
		public int codeH0() {
			throw null;
		}
		public int codeH1() {
			throw null;
		}
		public int codeI0() {
			throw null;
		}
		public int codeI1() {
			throw null;
		}
		/**
		 * codeJ, codeR, codeS, codeT, codeX, codeY and codeZ appear only in this block-bodied
		 * section, not in the one-line uppercase run above. They still run throw null like their
		 * neighbours, so where a member is declared has no effect on what it does.
		 */
		public int codeJ() {
			throw null;
		}
		public int codeJ0() {
			throw null;
		}
		public int codeJ1() {
			throw null;
		}
		/**
		 * From K onward most uppercase letters carry only the 0 suffix, while A to J carry both 0
		 * and 1. Each of these members, with or without a suffix, throws when called.
		 */
		public int codeK0() {
			throw null;
		}
		public int codeL0() {
			throw null;
		}
		public int codeM0() {
			throw null;
		}
		public int codeN0() {
			throw null;
		}
		public int codeO0() {
			throw null;
		}
		public int codeP0() {
			throw null;
		}
		public int codeQ0() {
			throw null;
		}
		public int codeR() {
			throw null;
		}
		public int codeR0() {
			throw null;
		}
		public int codeS() {
			throw null;
		}
		public int codeS0() {
			throw null;
		}
		public int codeT() {
			throw null;
		}
		public int codeT0() {
			throw null;
		}
		public int codeU0() {
			throw null;
		}
		public int codeV0() {
			throw null;
		}
		public int codeW0() {
			throw null;
		}
		public int codeX() {
			throw null;
		}
		public int codeX0() {
			throw null;
		}
		public int codeY() {
			throw null;
		}
		public int codeY0() {
			throw null;
		}
		public int codeZ() {
			throw null;
		}
		public int codeZ0() {
			throw null;
		}
		/**
		 * Lowercase members here come in pairs with suffixes 0 and 1 for every letter a to z. All
		 * of them run throw null, so the suffix does not change the outcome of a call.
		 */
		public int codea0() {
			throw null;
		}
		public int codea1() {
			throw null;
		}
		public int codeb0() {
			throw null;
		}
		public int codeb1() {
			throw null;
		}
		public int codec0() {
			throw null;
		}
		public int codec1() {
			throw null;
		}
		public int coded0() {
			throw null;
		}
		public int coded1() {
			throw null;
		}
		public int codee0() {
			throw null;
		}
		public int codee1() {
			throw null;
		}
		public int codef0() {
			throw null;
		}
		public int codef1() {
			throw null;
		}
		public int codeg0() {
			throw null;
		}
		public int codeg1() {
			throw null;
		}
		public int codeh0() {
			throw null;
		}
		public int codeh1() {
			throw null;
		}
		public int codei0() {
			throw null;
		}
		public int codei1() {
			throw null;
		}
		public int codej0() {
			throw null;
		}
		public int codej1() {
			throw null;
		}
		public int codek0() {
			throw null;
		}
		public int codek1() {
			throw null;
		}
		public int codel0() {
			throw null;
		}
		public int codel1() {
			throw null;
		}
		public int codem0() {
			throw null;
		}
		public int codem1() {
			throw null;
		}
		public int coden0() {
			throw null;
		}
		public int coden1() {
			throw null;
		}
		public int codeo0() {
			throw null;
		}
		public int codeo1() {
			throw null;
		}
		public int codep0() {
			throw null;
		}
		public int codep1() {
			throw null;
		}
		public int codeq0() {
			throw null;
		}
		public int codeq1() {
			throw null;
		}
		public int coder0() {
			throw null;
		}
		public int coder1() {
			throw null;
		}
		public int codes0() {
			throw null;
		}
		public int codes1() {
			throw null;
		}
		public int codet0() {
			throw null;
		}
		public int codet1() {
			throw null;
		}
		public int codeu0() {
			throw null;
		}
		public int codeu1() {
			throw null;
		}
		public int codev0() {
			throw null;
		}
		public int codev1() {
			throw null;
		}
		public int codew0() {
			throw null;
		}
		public int codew1() {
			throw null;
		}
		public int codex0() {
			throw null;
		}
		public int codex1() {
			throw null;
		}
		public int codey0() {
			throw null;
		}
		public int codey1() {
			throw null;
		}
		public int codez0() {
			throw null;
		}
		public int codez1() {
			throw null;
		}
    

    	/**
    	 * The color getters start here. Each returns 0 and none reads another member, so any one
    	 * can be overridden alone. The order is not alphabetical, so search by name before adding
    	 * one. Two getters with the same name and no parameters would not compile.
    	 */
    	public int getDarkkhaki() { return 0; }
    	public int getLinen() { return 0; }
    	public int getTeal() { return 0; }
    	public int getDarkmagenta() { return 0; }
    	public int getMagenta() { return 0; }
    	public int getThistle() { return 0; }
    	public int getDarkolivegreen() { return 0; }
    	public int getMaroon() { return 0; }
    	public int getTomato() { return 0; }
    	public int getDarkorange() { return 0; }
    	public int getMediumaquamarine() { return 0; }
    	public int getTurquoise() { return 0; }
    	public int getDarkorchid() { return 0; }
    	public int getMediumblue() { return 0; }
    	public int getViolet() { return 0; }
    	public int getDarkred() { return 0; }
    	public int getMediumorchid() { return 0; }
    	public int getWheat() { return 0; }
    	public int getDarksalmon() { return 0; }
    	public int getMediumpurple() { return 0; }
    	public int getWhite() { return 0; }
    	public int getDarkseagreen() { return 0; }
    	public int getMediumseagreen() { return 0; }
    	public int getWhitesmoke() { return 0; }
    	public int getDarkslateblue() { return 0; }
    	public int getMediumslateblue() { return 0; }
    	public int getYellow() { return 0; }
    	public int getDarkslategray() { return 0; }
    	public int getMediumspringgreen() { return 0; }
    	public int getYellowgreen() { return 0; }
    	public int getDarkturquoise() { return 0; }
    	public int getMediumturquoise() { return 0; }
    	public int getDarkviolet() { return 0; }
    	public int getMediumvioletred() { return 0; }
    	public int getDeeppink() { return 0; }
    	public int getMidnightblue() { return 0; }
    	public int getDeepskyblue() { return 0; }
    	public int getMintcream() { return 0; }
    	public int getDimgray() { return 0; }
    	public int getMistyrose() { return 0; }
    	public int getDodgerblue() { return 0; }
    	public int getMoccasin() { return 0; }
    	public int getFirebrick() { return 0; }
    	public int getNavajowhite() { return 0; }
    	public int getFloralwhite() { return 0; }
    	public int getNavy() { return 0; }
    	public int getForestgreen() { return 0; }
    	public int getOldlace() { return 0; }
    	public int getFuchsia() { return 0; }
    	public int getOlive() { return 0; }
    	public int getGainsboro() { return 0; }
    	public int getOlivedrab() { return 0; }
    	public int getGhostwhite() { return 0; }
    	public int getOrange() { return 0; }
    	public int getGold() { return 0; }
    	public int getOrangered() { return 0; }
    	public int getGoldenrod() { return 0; }
    	public int getOrchid() { return 0; }
    	public int getGray() { return 0; }
    	public int getPalegoldenrod() { return 0; }
    	public int getGreen() { return 0; }
    	public int getPalegreen() { return 0; }
    	public int getAliceblue() { return 0; }
    	public int getGreenyellow() { return 0; }
    	public int getPaleturquoise() { return 0; }
    	public int getAntiquewhite() { return 0; }
    	public int getHoneydew() { return 0; }
    	public int getPalevioletred() { return 0; }
    	public int getAqua() { return 0; }
    	public int getHotpink() { return 0; }
    	public int getPapayawhip() { return 0; }
    	public int getAquamarine() { return 0; }
    	public int getIndianred() { return 0; }
    	public int getPeachpuff() { return 0; }
    	public int getAzure() { return 0; }
    	public int getIndigo() { return 0; }
    	public int getPeru() { return 0; }
    	public int getBeige() { return 0; }
    	public int getIvory() { return 0; }
    	public int getPink() { return 0; }
    	public int getBisque() { return 0; }
    	public int getKhaki() { return 0; }
    	public int getPlum() { return 0; }
    	public int getBlack() { return 0; }
    	public int getLavender() { return 0; }
    	public int getPowderblue() { return 0; }
    	public int getBlanchedalmond() { return 0; }
    	public int getLavenderblush() { return 0; }
    	public int getPurple() { return 0; }
    	public int getBlue() { return 0; }
    	public int getLawngreen() { return 0; }
    	public int getRed() { return 0; }
    	public int getBlueviolet() { return 0; }
    	public int getLemonchiffon() { return 0; }
    	public int getRosybrown() { return 0; }
    	public int getBrown() { return 0; }
    	public int getLightblue() { return 0; }
    	public int getRoyalblue() { return 0; }
    	public int getBurlywood() { return 0; }
    	public int getLightcoral() { return 0; }
    	public int getSaddlebrown() { return 0; }
    	public int getCadetblue() { return 0; }
    	public int getLightcyan() { return 0; }
    	public int getSalmon() { return 0; }
    	public int getChartreuse() { return 0; }
    	public int getLightgoldenrodyellow() { return 0; }
    	public int getSandybrown() { return 0; }
    	public int getChocolate() { return 0; }
    	public int getLightgreen() { return 0; }
    	public int getSeagreen() { return 0; }
    	public int getCoral() { return 0; }
    	public int getLightgrey() { return 0; }
    	public int getSeashell() { return 0; }
    	public int getCornflowerblue() { return 0; }
    	public int getLightpink() { return 0; }
    	public int getSienna() { return 0; }
    	public int getCornsilk() { return 0; }
    	public int getLightsalmon() { return 0; }
    	public int getSilver() { return 0; }
    	public int getCrimson() { return 0; }
    	public int getLightseagreen() { return 0; }
    	public int getSkyblue() { return 0; }
    	public int getCyan() { return 0; }
    	public int getLightskyblue() { return 0; }
    	public int getSlateblue() { return 0; }
    	public int getDarkblue() { return 0; }
    	public int getLightslategray() { return 0; }
    	public int getSlategray() { return 0; }
    	public int getDarkcyan() { return 0; }
    	public int getLightsteelblue() { return 0; }
    	public int getSnow() { return 0; }
    	public int getDarkgoldenrod() { return 0; }
    	public int getLightyellow() { return 0; }
    	public int getSpringgreen() { return 0; }
    	public int getDarkgray() { return 0; }
    	public int getLime() { return 0; }
    	public int getSteelblue() { return 0; }
    	public int getDarkgreen() { return 0; }
    	public int getLimegreen() { return 0; }
    	public int getTan() { return 0; }
    	/**
    	 * These monitor getters return 0 like the colors above. Placing them in this group means a
    	 * caller holding the object from getColorIds reaches them through that same instance.
    	 */
    	public int getMonitorGood() { return 0; }
    	public int getMonitorBad() { return 0; }
    	public int getMonitorNeutral() { return 0; }
    	/**
    	 * Last getter of CapabilityCodes; it returns 0 like the rest. No member of this group
    	 * forwards to another, unlike CallListener and several groups further down.
    	 */
    	public int getSearchText() { return 0; }
    }
    
    /**
     * Return type is RegistrationCodes, but the body runs throw null and raises a
     * NullPointerException. getRawIds creates instances of this group with new instead.
     */
    public RegistrationCodes registrationCodes(){ throw null; };

    /**
     * Group returned fresh by getRawIds. It has six lettered code members, codea to codef, each
     * ending in throw null, followed by six getters that each return 0.
     */
    public class RegistrationCodes{
    	public int codea(){throw null;}
    	public int codeb(){throw null;}
    	public int codec(){throw null;}
    	public int coded(){throw null;}
    	public int codee(){throw null;}
    	public int codef(){throw null;}
    

    	/**
    	 * Each of these getters returns the fixed value 0 and none forwards to another. Overriding
    	 * getRawHold, for example, changes only that name and leaves getRawBt and the rest at 0.
    	 */
    	public int getRawBt() { return 0; }
    	public int getRawHold() { return 0; }
    	public int getRawRbt() { return 0; }
    	public int getRawSdt5s() { return 0; }
    	public int getRawSilent() { return 0; }
    	/**
    	 * getUnsetRaw is an ordinary constant getter returning 0. It has no link to the code
    	 * members above or to any other Unset getter in the file.
    	 */
    	public int getUnsetRaw() { return 0; }
    }
    
    /**
     * Declared to return ConfigKeys, but the body runs throw null and raises a
     * NullPointerException. getStringIds builds a ConfigKeys with new, and that object carries
     * both this group's getters and those inherited from StringResources.
     */
    public ConfigKeys configKeys(){ throw null; };

    /**
     * Group returned fresh by getStringIds. It extends StringResources, so the alias methods
     * declared there (okLabel, yesLabel and the rest) are callable on it. Both classes are inner,
     * so the implicit super() call in the ConfigKeys constructor passes on the same enclosing
     * CallServiceApi. A getter declared here with a name already in StringResources would override
     * the inherited one and redirect any alias that calls it.
     */
    public class ConfigKeys extends StringResources {
    	/**
    	 * Code members run in the order codea to codez, codeA to codeZ, then letter-plus-suffix
    	 * names with suffixes 0 to 9 and then a, b, c. Lowercase a to r go on to d, while s to z
    	 * stop at c. Nearly all run throw null; those that return -1 are marked where they occur.
    	 */
    	public int codea(){throw null;}
    	public int codeb(){throw null;}
    	public int codec(){throw null;}
    	public int coded(){throw null;}
    	public int codee(){throw null;}
    	public int codef(){throw null;}
    	public int codeg(){throw null;}
    	public int codeh(){throw null;}
    	public int codei(){throw null;}
    	public int codej(){throw null;}
    	public int codek(){throw null;}
    	public int codel(){throw null;}
    	public int codem(){throw null;}
    	public int coden(){throw null;}
    	public int codeo(){throw null;}
    	public int codep(){throw null;}
    	public int codeq(){throw null;}
    	public int coder(){throw null;}
    	public int codes(){throw null;}
    	public int codet(){throw null;}
    	public int codeu(){throw null;}
    	public int codev(){throw null;}
    	public int codew(){throw null;}
    	public int codex(){throw null;}
    	public int codey(){throw null;}
    	public int codez(){throw null;}
    	public int codeA(){throw null;}
    	public int codeB(){throw null;}
    	public int codeC(){throw null;}
    	public int codeD(){throw null;}
    	public int codeE(){throw null;}
    	public int codeF(){throw null;}
    	public int codeG(){throw null;}
    	public int codeH(){throw null;}
    	public int codeI(){throw null;}
    	public int codeJ(){throw null;}
    	public int codeK(){throw null;}
    	public int codeL(){throw null;}
    	public int codeM(){throw null;}
    	public int codeN(){throw null;}
    	public int codeO(){throw null;}
    	public int codeP(){throw null;}
    	public int codeQ(){throw null;}
    	public int codeR(){throw null;}
    	public int codeS(){throw null;}
    	public int codeT(){throw null;}
    	public int codeU(){throw null;}
    	public int codeV(){throw null;}
    	public int codeW(){throw null;}
    	public int codeX(){throw null;}
    	public int codeY(){throw null;}
    	public int codeZ(){throw null;}
    	public int codeA0(){throw null;}
    	public int codeA1(){throw null;}
    	public int codeA2(){throw null;}
    	public int codeA3(){throw null;}
    	public int codeA4(){throw null;}
    	public int codeA5(){throw null;}
    	public int codeA6(){throw null;}
    	public int codeA7(){throw null;}
    	public int codeA8(){throw null;}
    	public int codeA9(){throw null;}
    	public int codeAa(){throw null;}
    	public int codeAb(){throw null;}
    	public int codeAc(){throw null;}
    	public int codeB0(){throw null;}
    	public int codeB1(){throw null;}
    	public int codeB2(){throw null;}
    	public int codeB3(){throw null;}
    	public int codeB4(){throw null;}
    	public int codeB5(){throw null;}
    	public int codeB6(){throw null;}
    	public int codeB7(){throw null;}
    	public int codeB8(){throw null;}
    	public int codeB9(){throw null;}
    	public int codeBa(){throw null;}
    	public int codeBb(){throw null;}
    	public int codeBc(){throw null;}
    	public int codeC0(){throw null;}
    	public int codeC1(){throw null;}
    	public int codeC2(){throw null;}
    	public int codeC3(){throw null;}
    	public int codeC4(){throw null;}
    	public int codeC5(){throw null;}
    	public int codeC6(){throw null;}
    	public int codeC7(){throw null;}
    	public int codeC8(){throw null;}
    	public int codeC9(){throw null;}
    	public int codeCa(){throw null;}
    	public int codeCb(){throw null;}
    	public int codeCc(){throw null;}
    	public int codeD0(){throw null;}
    	public int codeD1(){throw null;}
    	public int codeD2(){throw null;}
    	public int codeD3(){throw null;}
    	public int codeD4(){throw null;}
    	public int codeD5(){throw null;}
    	public int codeD6(){throw null;}
    	public int codeD7(){throw null;}
    	public int codeD8(){throw null;}
    	public int codeD9(){throw null;}
    	public int codeDa(){throw null;}
    	public int codeDb(){throw null;}
    	public int codeDc(){throw null;}
    	public int codeE0(){throw null;}
    	public int codeE1(){throw null;}
    	public int codeE2(){throw null;}
    	public int codeE3(){throw null;}
    	public int codeE4(){throw null;}
    	public int codeE5(){throw null;}
    	public int codeE6(){throw null;}
    	public int codeE7(){throw null;}
    	public int codeE8(){throw null;}
    	public int codeE9(){throw null;}
    	public int codeEa(){throw null;}
    	public int codeEb(){throw null;}
    	public int codeEc(){throw null;}
    	public int codeF0(){throw null;}
    	public int codeF1(){throw null;}
    	public int codeF2(){throw null;}
    	public int codeF3(){throw null;}
    	public int codeF4(){throw null;}
    	public int codeF5(){throw null;}
    	public int codeF6(){throw null;}
    	public int codeF7(){throw null;}
    	public int codeF8(){throw null;}
    	public int codeF9(){throw null;}
    	public int codeFa(){throw null;}
    	public int codeFb(){throw null;}
    	public int codeFc(){throw null;}
    	public int codeG0(){throw null;}
    	public int codeG1(){throw null;}
    	public int codeG2(){throw null;}
    	public int codeG3(){throw null;}
    	public int codeG4(){throw null;}
    	public int codeG5(){throw null;}
    	public int codeG6(){throw null;}
    	public int codeG7(){throw null;}
    	public int codeG8(){throw null;}
    	public int codeG9(){throw null;}
    	public int codeGa(){throw null;}
    	public int codeGb(){throw null;}
    	public int codeGc(){throw null;}
    	public int codeH0(){throw null;}
    	public int codeH1(){throw null;}
    	public int codeH2(){throw null;}
    	public int codeH3(){throw null;}
    	public int codeH4(){throw null;}
    	public int codeH5(){throw null;}
    	public int codeH6(){throw null;}
    	public int codeH7(){throw null;}
    	public int codeH8(){throw null;}
    	public int codeH9(){throw null;}
    	public int codeHa(){throw null;}
    	public int codeHb(){throw null;}
    	public int codeHc(){throw null;}
    	public int codeI0(){throw null;}
    	public int codeI1(){throw null;}
    	public int codeI2(){throw null;}
    	public int codeI3(){throw null;}
    	public int codeI4(){throw null;}
    	public int codeI5(){throw null;}
    	public int codeI6(){throw null;}
    	public int codeI7(){throw null;}
    	public int codeI8(){throw null;}
    	public int codeI9(){throw null;}
    	public int codeIa(){throw null;}
    	public int codeIb(){throw null;}
    	public int codeIc(){throw null;}
    	public int codeJ0(){throw null;}
    	public int codeJ1(){throw null;}
    	public int codeJ2(){throw null;}
    	public int codeJ3(){throw null;}
    	public int codeJ4(){throw null;}
    	public int codeJ5(){throw null;}
    	public int codeJ6(){throw null;}
    	public int codeJ7(){throw null;}
    	public int codeJ8(){throw null;}
    	public int codeJ9(){throw null;}
    	public int codeJa(){throw null;}
    	public int codeJb(){throw null;}
    	public int codeJc(){throw null;}
    	public int codeK0(){throw null;}
    	public int codeK1(){throw null;}
    	public int codeK2(){throw null;}
    	public int codeK3(){throw null;}
    	public int codeK4(){throw null;}
    	public int codeK5(){throw null;}
    	public int codeK6(){throw null;}
    	public int codeK7(){throw null;}
    	public int codeK8(){throw null;}
    	public int codeK9(){throw null;}
    	public int codeKa(){throw null;}
    	/**
    	 * Returns -1 instead of throwing, so a call here completes normally, while its neighbours
    	 * codeKa and codeKc raise a NullPointerException. Code that calls a run of these members
    	 * must handle both outcomes member by member. The -1 is a literal and is not derived from
    	 * anything.
    	 */
    	public int codeKb(){return -1;}
    	public int codeKc(){throw null;}
    	public int codeL0(){throw null;}
    	public int codeL1(){throw null;}
    	public int codeL2(){throw null;}
    	public int codeL3(){throw null;}
    	public int codeL4(){throw null;}
    	public int codeL5(){throw null;}
    	public int codeL6(){throw null;}
    	public int codeL7(){throw null;}
    	public int codeL8(){throw null;}
    	public int codeL9(){throw null;}
    	public int codeLa(){throw null;}
    	public int codeLb(){throw null;}
    	public int codeLc(){throw null;}
    	public int codeM0(){throw null;}
    	public int codeM1(){throw null;}
    	public int codeM2(){throw null;}
    	public int codeM3(){throw null;}
    	public int codeM4(){throw null;}
    	public int codeM5(){throw null;}
    	public int codeM6(){throw null;}
    	public int codeM7(){throw null;}
    	public int codeM8(){throw null;}
    	public int codeM9(){throw null;}
    	public int codeMa(){throw null;}
    	public int codeMb(){throw null;}
    	/**
    	 * From codeMc through codeZc, each uppercase member with the c suffix returns -1, whereas
    	 * codeKc and codeLc above throw. For example codeMc() gives -1 but codeLc() raises a
    	 * NullPointerException. The rows otherwise look identical, so check the body when editing
    	 * one.
    	 */
    	public int codeMc(){return -1;}
    	public int codeN0(){throw null;}
    	public int codeN1(){throw null;}
    	public int codeN2(){throw null;}
    	public int codeN3(){throw null;}
    	public int codeN4(){throw null;}
    	public int codeN5(){throw null;}
    	public int codeN6(){throw null;}
    	public int codeN7(){throw null;}
    	public int codeN8(){throw null;}
    	public int codeN9(){throw null;}
    	public int codeNa(){throw null;}
    	public int codeNb(){throw null;}
    	public int codeNc(){return -1;}
    	public int codeO0(){throw null;}
    	public int codeO1(){throw null;}
    	public int codeO2(){throw null;}
    	public int codeO3(){throw null;}
    	public int codeO4(){throw null;}
    	public int codeO5(){throw null;}
    	public int codeO6(){throw null;}
    	public int codeO7(){throw null;}
    	public int codeO8(){throw null;}
    	public int codeO9(){throw null;}
    	public int codeOa(){throw null;}
    	public int codeOb(){throw null;}
    	public int codeOc(){return -1;}
    	public int codeP0(){throw null;}
    	public int codeP1(){throw null;}
    	public int codeP2(){throw null;}
    	public int codeP3(){throw null;}
    	public int codeP4(){throw null;}
    	public int codeP5(){throw null;}
    	public int codeP6(){throw null;}
    	public int codeP7(){throw null;}
    	public int codeP8(){throw null;}
    	public int codeP9(){throw null;}
    	public int codePa(){throw null;}
    	public int codePb(){throw null;}
    	public int codePc(){return -1;}
    	public int codeQ0(){throw null;}
    	public int codeQ1(){throw null;}
    	public int codeQ2(){throw null;}
    	public int codeQ3(){throw null;}
    	public int codeQ4(){throw null;}
    	public int codeQ5(){throw null;}
    	public int codeQ6(){throw null;}
    	public int codeQ7(){throw null;}
    	public int codeQ8(){throw null;}
    	public int codeQ9(){throw null;}
    	public int codeQa(){throw null;}
    	public int codeQb(){throw null;}
    	public int codeQc(){return -1;}
    	public int codeR0(){throw null;}
    	public int codeR1(){throw null;}
    	public int codeR2(){throw null;}
    	public int codeR3(){throw null;}
    	public int codeR4(){throw null;}
    	public int codeR5(){throw null;}
    	public int codeR6(){throw null;}
    	public int codeR7(){throw null;}
    	public int codeR8(){throw null;}
    	public int codeR9(){throw null;}
    	public int codeRa(){throw null;}
    	public int codeRb(){throw null;}
    	/**
    	 * codeRc keeps the uppercase c-suffix pattern: it returns -1 while codeR0 to codeRb in the
    	 * same row throw. The same split holds for every uppercase row from M to Z.
    	 */
    	public int codeRc(){return -1;}
    	public int codeS0(){throw null;}
    	public int codeS1(){throw null;}
    	public int codeS2(){throw null;}
    	public int codeS3(){throw null;}
    	public int codeS4(){throw null;}
    	public int codeS5(){throw null;}
    	public int codeS6(){throw null;}
    	public int codeS7(){throw null;}
    	public int codeS8(){throw null;}
    	public int codeS9(){throw null;}
    	public int codeSa(){throw null;}
    	public int codeSb(){throw null;}
    	public int codeSc(){return -1;}
    	public int codeT0(){throw null;}
    	public int codeT1(){throw null;}
    	public int codeT2(){throw null;}
    	public int codeT3(){throw null;}
    	public int codeT4(){throw null;}
    	public int codeT5(){throw null;}
    	public int codeT6(){throw null;}
    	public int codeT7(){throw null;}
    	public int codeT8(){throw null;}
    	public int codeT9(){throw null;}
    	public int codeTa(){throw null;}
    	public int codeTb(){throw null;}
    	public int codeTc(){return -1;}
    	public int codeU0(){throw null;}
    	public int codeU1(){throw null;}
    	public int codeU2(){throw null;}
    	public int codeU3(){throw null;}
    	public int codeU4(){throw null;}
    	public int codeU5(){throw null;}
    	public int codeU6(){throw null;}
    	public int codeU7(){throw null;}
    	public int codeU8(){throw null;}
    	public int codeU9(){throw null;}
    	public int codeUa(){throw null;}
    	public int codeUb(){throw null;}
    	public int codeUc(){return -1;}
    	public int codeV0(){throw null;}
    	public int codeV1(){throw null;}
    	public int codeV2(){throw null;}
    	public int codeV3(){throw null;}
    	public int codeV4(){throw null;}
    	public int codeV5(){throw null;}
    	public int codeV6(){throw null;}
    	public int codeV7(){throw null;}
    	public int codeV8(){throw null;}
    	public int codeV9(){throw null;}
    	public int codeVa(){throw null;}
    	public int codeVb(){throw null;}
    	public int codeVc(){return -1;}
    	public int codeW0(){throw null;}
    	public int codeW1(){throw null;}
    	public int codeW2(){throw null;}
    	public int codeW3(){throw null;}
    	public int codeW4(){throw null;}
    	public int codeW5(){throw null;}
    	public int codeW6(){throw null;}
    	public int codeW7(){throw null;}
    	public int codeW8(){throw null;}
    	public int codeW9(){throw null;}
    	public int codeWa(){throw null;}
    	public int codeWb(){throw null;}
    	public int codeWc(){return -1;}
    	public int codeX0(){throw null;}
    	public int codeX1(){throw null;}
    	public int codeX2(){throw null;}
    	public int codeX3(){throw null;}
    	public int codeX4(){throw null;}
    	public int codeX5(){throw null;}
    	public int codeX6(){throw null;}
    	public int codeX7(){throw null;}
    	public int codeX8(){throw null;}
    	public int codeX9(){throw null;}
    	public int codeXa(){throw null;}
    	public int codeXb(){throw null;}
    	public int codeXc(){return -1;}
    	public int codeY0(){throw null;}
    	public int codeY1(){throw null;}
    	public int codeY2(){throw null;}
    	public int codeY3(){throw null;}
    	public int codeY4(){throw null;}
    	public int codeY5(){throw null;}
    	public int codeY6(){throw null;}
    	public int codeY7(){throw null;}
    	public int codeY8(){throw null;}
    	public int codeY9(){throw null;}
    	public int codeYa(){throw null;}
    	public int codeYb(){throw null;}
    	public int codeYc(){return -1;}
    	public int codeZ0(){throw null;}
    	public int codeZ1(){throw null;}
    	public int codeZ2(){throw null;}
    	public int codeZ3(){throw null;}
    	public int codeZ4(){throw null;}
    	public int codeZ5(){throw null;}
    	public int codeZ6(){throw null;}
    	public int codeZ7(){throw null;}
    	public int codeZ8(){throw null;}
    	public int codeZ9(){throw null;}
    	public int codeZa(){throw null;}
    	public int codeZb(){throw null;}
    	/**
    	 * Ends the uppercase run of -1 members. In the lowercase rows below, rows a, b and c carry
    	 * the -1 on the d suffix instead of c.
    	 */
    	public int codeZc(){return -1;}
    	public int codea0(){throw null;}
    	public int codea1(){throw null;}
    	public int codea2(){throw null;}
    	public int codea3(){throw null;}
    	public int codea4(){throw null;}
    	public int codea5(){throw null;}
    	public int codea6(){throw null;}
    	public int codea7(){throw null;}
    	public int codea8(){throw null;}
    	public int codea9(){throw null;}
    	public int codeaa(){throw null;}
    	public int codeab(){throw null;}
    	public int codeac(){throw null;}
    	/**
    	 * Returns -1, as do codebd and codecd below, while the rest of each of these rows throws.
    	 * The pattern stops there: codedd and every later d-suffixed member run throw null.
    	 */
    	public int codead(){return -1;}
    	public int codeb0(){throw null;}
    	public int codeb1(){throw null;}
    	public int codeb2(){throw null;}
    	public int codeb3(){throw null;}
    	public int codeb4(){throw null;}
    	public int codeb5(){throw null;}
    	public int codeb6(){throw null;}
    	public int codeb7(){throw null;}
    	public int codeb8(){throw null;}
    	public int codeb9(){throw null;}
    	public int codeba(){throw null;}
    	public int codebb(){throw null;}
    	public int codebc(){throw null;}
    	public int codebd(){return -1;}
    	public int codec0(){throw null;}
    	public int codec1(){throw null;}
    	public int codec2(){throw null;}
    	public int codec3(){throw null;}
    	public int codec4(){throw null;}
    	public int codec5(){throw null;}
    	public int codec6(){throw null;}
    	public int codec7(){throw null;}
    	public int codec8(){throw null;}
    	public int codec9(){throw null;}
    	public int codeca(){throw null;}
    	public int codecb(){throw null;}
    	public int codecc(){throw null;}
    	public int codecd(){return -1;}
    	public int coded0(){throw null;}
    	public int coded1(){throw null;}
    	public int coded2(){throw null;}
    	public int coded3(){throw null;}
    	public int coded4(){throw null;}
    	public int coded5(){throw null;}
    	public int coded6(){throw null;}
    	public int coded7(){throw null;}
    	public int coded8(){throw null;}
    	public int coded9(){throw null;}
    	public int codeda(){throw null;}
    	public int codedb(){throw null;}
    	public int codedc(){throw null;}
    	/**
    	 * Unlike codead, codebd and codecd, this d-suffixed member throws, and so does every d
    	 * member after it down to coderd. A caller relying on the d suffix for a -1 result only
    	 * gets it for rows a, b and c.
    	 */
    	public int codedd(){throw null;}
    	public int codee0(){throw null;}
    	public int codee1(){throw null;}
    	public int codee2(){throw null;}
    	public int codee3(){throw null;}
    	public int codee4(){throw null;}
    	public int codee5(){throw null;}
    	public int codee6(){throw null;}
    	public int codee7(){throw null;}
    	public int codee8(){throw null;}
    	public int codee9(){throw null;}
    	public int codeea(){throw null;}
    	public int codeeb(){throw null;}
    	public int codeec(){throw null;}
    	public int codeed(){throw null;}
    	public int codef0(){throw null;}
    	public int codef1(){throw null;}
    	public int codef2(){throw null;}
    	public int codef3(){throw null;}
    	public int codef4(){throw null;}
    	public int codef5(){throw null;}
    	public int codef6(){throw null;}
    	public int codef7(){throw null;}
    	public int codef8(){throw null;}
    	public int codef9(){throw null;}
    	public int codefa(){throw null;}
    	/**
    	 * Returns -1, the only lowercase b-suffixed member in this group to do so. codefa and
    	 * codefc on either side throw, so this member cannot be grouped with its row when changing
    	 * behaviour.
    	 */
    	public int codefb(){return -1;}
    	public int codefc(){throw null;}
    	public int codefd(){throw null;}
    	public int codeg0(){throw null;}
    	public int codeg1(){throw null;}
    	public int codeg2(){throw null;}
    	public int codeg3(){throw null;}
    	public int codeg4(){throw null;}
    	public int codeg5(){throw null;}
    	public int codeg6(){throw null;}
    	public int codeg7(){throw null;}
    	public int codeg8(){throw null;}
    	public int codeg9(){throw null;}
    	public int codega(){throw null;}
    	public int codegb(){throw null;}
    	public int codegc(){throw null;}
    	public int codegd(){throw null;}
    	public int codeh0(){throw null;}
    	public int codeh1(){throw null;}
    	public int codeh2(){throw null;}
    	public int codeh3(){throw null;}
    	public int codeh4(){throw null;}
    	public int codeh5(){throw null;}
    	public int codeh6(){throw null;}
    	public int codeh7(){throw null;}
    	public int codeh8(){throw null;}
    	public int codeh9(){throw null;}
    	public int codeha(){throw null;}
    	public int codehb(){throw null;}
    	public int codehc(){throw null;}
    	public int codehd(){throw null;}
    	public int codei0(){throw null;}
    	public int codei1(){throw null;}
    	public int codei2(){throw null;}
    	public int codei3(){throw null;}
    	public int codei4(){throw null;}
    	public int codei5(){throw null;}
    	public int codei6(){throw null;}
    	public int codei7(){throw null;}
    	public int codei8(){throw null;}
    	public int codei9(){throw null;}
    	public int codeia(){throw null;}
    	public int codeib(){throw null;}
    	public int codeic(){throw null;}
    	public int codeid(){throw null;}
    	public int codej0(){throw null;}
    	public int codej1(){throw null;}
    	public int codej2(){throw null;}
    	public int codej3(){throw null;}
    	public int codej4(){throw null;}
    	public int codej5(){throw null;}
    	public int codej6(){throw null;}
    	public int codej7(){throw null;}
    	public int codej8(){throw null;}
    	public int codej9(){throw null;}
    	public int codeja(){throw null;}
    	public int codejb(){throw null;}
    	public int codejc(){throw null;}
    	public int codejd(){throw null;}
    	public int codek0(){throw null;}
    	public int codek1(){throw null;}
    	public int codek2(){throw null;}
    	public int codek3(){throw null;}
    	public int codek4(){throw null;}
    	public int codek5(){throw null;}
    	public int codek6(){throw null;}
    	public int codek7(){throw null;}
    	public int codek8(){throw null;}
    	public int codek9(){throw null;}
    	public int codeka(){throw null;}
    	public int codekb(){throw null;}
    	public int codekc(){throw null;}
    	public int codekd(){throw null;}
    	public int codel0(){throw null;}
    	public int codel1(){throw null;}
    	public int codel2(){throw null;}
    	public int codel3(){throw null;}
    	public int codel4(){throw null;}
    	public int codel5(){throw null;}
    	public int codel6(){throw null;}
    	public int codel7(){throw null;}
    	public int codel8(){throw null;}
    	public int codel9(){throw null;}
    	public int codela(){throw null;}
    	public int codelb(){throw null;}
    	public int codelc(){throw null;}
    	public int codeld(){throw null;}
    	public int codem0(){throw null;}
    	public int codem1(){throw null;}
    	public int codem2(){throw null;}
    	public int codem3(){throw null;}
    	public int codem4(){throw null;}
    	public int codem5(){throw null;}
    	public int codem6(){throw null;}
    	public int codem7(){throw null;}
    	public int codem8(){throw null;}
    	public int codem9(){throw null;}
    	public int codema(){throw null;}
    	public int codemb(){throw null;}
    	public int codemc(){throw null;}
    	public int codemd(){throw null;}
    	public int coden0(){throw null;}
    	public int coden1(){throw null;}
    	public int coden2(){throw null;}
    	public int coden3(){throw null;}
    	public int coden4(){throw null;}
    	public int coden5(){throw null;}
    	public int coden6(){throw null;}
    	public int coden7(){throw null;}
    	public int coden8(){throw null;}
    	public int coden9(){throw null;}
    	public int codena(){throw null;}
    	public int codenb(){throw null;}
    	public int codenc(){throw null;}
    	public int codend(){throw null;}
    	public int codeo0(){throw null;}
    	public int codeo1(){throw null;}
    	/**
    	 * Returns -1, the only digit-suffixed member of ConfigKeys that completes normally. codeo1
    	 * and codeo3 next to it both throw a NullPointerException.
    	 */
    	public int codeo2(){return -1;}
    	public int codeo3(){throw null;}
    	public int codeo4(){throw null;}
    	public int codeo5(){throw null;}
    	public int codeo6(){throw null;}
    	public int codeo7(){throw null;}
    	public int codeo8(){throw null;}
    	public int codeo9(){throw null;}
    	public int codeoa(){throw null;}
    	public int codeob(){throw null;}
    	public int codeoc(){throw null;}
    	public int codeod(){throw null;}
    	public int codep0(){throw null;}
    	public int codep1(){throw null;}
    	public int codep2(){throw null;}
    	public int codep3(){throw null;}
    	public int codep4(){throw null;}
    	public int codep5(){throw null;}
    	public int codep6(){throw null;}
    	public int codep7(){throw null;}
    	public int codep8(){throw null;}
    	public int codep9(){throw null;}
    	public int codepa(){throw null;}
    	public int codepb(){throw null;}
    	public int codepc(){throw null;}
    	public int codepd(){throw null;}
    	public int codeq0(){throw null;}
    	public int codeq1(){throw null;}
    	public int codeq2(){throw null;}
    	public int codeq3(){throw null;}
    	public int codeq4(){throw null;}
    	public int codeq5(){throw null;}
    	public int codeq6(){throw null;}
    	public int codeq7(){throw null;}
    	public int codeq8(){throw null;}
    	public int codeq9(){throw null;}
    	public int codeqa(){throw null;}
    	public int codeqb(){throw null;}
    	public int codeqc(){throw null;}
    	public int codeqd(){throw null;}
    	public int coder0(){throw null;}
    	public int coder1(){throw null;}
    	public int coder2(){throw null;}
    	public int coder3(){throw null;}
    	public int coder4(){throw null;}
    	public int coder5(){throw null;}
    	public int coder6(){throw null;}
    	public int coder7(){throw null;}
    	public int coder8(){throw null;}
    	public int coder9(){throw null;}
    	public int codera(){throw null;}
    	public int coderb(){throw null;}
    	public int coderc(){throw null;}
    	public int coderd(){throw null;}
    	public int codes0(){throw null;}
    	public int codes1(){throw null;}
    	public int codes2(){throw null;}
    	public int codes3(){throw null;}
    	public int codes4(){throw null;}
    	public int codes5(){throw null;}
    	public int codes6(){throw null;}
    	public int codes7(){throw null;}
    	public int codes8(){throw null;}
    	public int codes9(){throw null;}
    	public int codesa(){throw null;}
    	public int codesb(){throw null;}
    	/**
    	 * Row s ends at the c suffix, and rows t to z do the same, so there is no codesd and the
    	 * like. Code generated over these names must stop at c for s to z and at d for a to r.
    	 */
    	public int codesc(){throw null;}
    	public int codet0(){throw null;}
    	public int codet1(){throw null;}
    	public int codet2(){throw null;}
    	public int codet3(){throw null;}
    	public int codet4(){throw null;}
    	public int codet5(){throw null;}
    	public int codet6(){throw null;}
    	public int codet7(){throw null;}
    	public int codet8(){throw null;}
    	public int codet9(){throw null;}
    	public int codeta(){throw null;}
    	public int codetb(){throw null;}
    	public int codetc(){throw null;}
    	public int codeu0(){throw null;}
    	public int codeu1(){throw null;}
    	public int codeu2(){throw null;}
    	public int codeu3(){throw null;}
    	public int codeu4(){throw null;}
    	public int codeu5(){throw null;}
    	public int codeu6(){throw null;}
    	public int codeu7(){throw null;}
    	public int codeu8(){throw null;}
    	public int codeu9(){throw null;}
    	public int codeua(){throw null;}
    	public int codeub(){throw null;}
    	public int codeuc(){throw null;}
    	public int codev0(){throw null;}
    	public int codev1(){throw null;}
    	public int codev2(){throw null;}
    	public int codev3(){throw null;}
    	public int codev4(){throw null;}
    	public int codev5(){throw null;}
    	public int codev6(){throw null;}
    	public int codev7(){throw null;}
    	public int codev8(){throw null;}
    	public int codev9(){throw null;}
    	public int codeva(){throw null;}
    	public int codevb(){throw null;}
    	public int codevc(){throw null;}
    	public int codew0(){throw null;}
    	public int codew1(){throw null;}
    	public int codew2(){throw null;}
    	public int codew3(){throw null;}
    	public int codew4(){throw null;}
    	public int codew5(){throw null;}
    	public int codew6(){throw null;}
    	public int codew7(){throw null;}
    	public int codew8(){throw null;}
    	public int codew9(){throw null;}
    	public int codewa(){throw null;}
    	public int codewb(){throw null;}
    	public int codewc(){throw null;}
    	public int codex0(){throw null;}
    	public int codex1(){throw null;}
    	public int codex2(){throw null;}
    	public int codex3(){throw null;}
    	public int codex4(){throw null;}
    	public int codex5(){throw null;}
    	public int codex6(){throw null;}
    	public int codex7(){throw null;}
    	public int codex8(){throw null;}
    	public int codex9(){throw null;}
    	public int codexa(){throw null;}
    	public int codexb(){throw null;}
    	public int codexc(){throw null;}
    	public int codey0(){throw null;}
    	public int codey1(){throw null;}
    	public int codey2(){throw null;}
    	public int codey3(){throw null;}
    	public int codey4(){throw null;}
    	public int codey5(){throw null;}
    	public int codey6(){throw null;}
    	public int codey7(){throw null;}
    	public int codey8(){throw null;}
    	public int codey9(){throw null;}
    	public int codeya(){throw null;}
    	public int codeyb(){throw null;}
    	public int codeyc(){throw null;}
    	public int codez0(){throw null;}
    	public int codez1(){throw null;}
    	public int codez2(){throw null;}
    	public int codez3(){throw null;}
    	public int codez4(){throw null;}
    	public int codez5(){throw null;}
    	public int codez6(){throw null;}
    	public int codez7(){throw null;}
    	public int codez8(){throw null;}
    	public int codez9(){throw null;}
    	public int codeza(){throw null;}
    	public int codezb(){throw null;}
    	/**
    	 * Last code member of ConfigKeys. Everything below in this group is a named getter
    	 * returning 0.
    	 */
    	public int codezc(){throw null;}
    	
    

    	/**
    	 * Named getters begin. Each returns 0 and none forwards, so overriding one in a ConfigKeys
    	 * subclass changes only that name. They sit beside the getters inherited from
    	 * StringResources, and a caller on the getStringIds object sees both sets through one
    	 * reference.
    	 */
    	public int getAdvancedSettingsMobileCodecGsmMsg() { return 0; }
    	public int getAdvancedSettingsMobileCodecMsg() { return 0; }
    	public int getAdvancedSettingsWifiCodecGsmMsg() { return 0; }
    	public int getAdvancedSettingsWifiCodecMsg() { return 0; }
    	public int getAppSpitz() { return 0; }
    	public int getClogPayphone() { return 0; }
    	public int getClogPrivateNum() { return 0; }
    	public int getClogUnknown() { return 0; }
    	public int getCom0101ClearDefaultCompleteMsg() { return 0; }
    	public int getCom0101TelnoAlertNone() { return 0; }
    	public int getCom0102LicenseText() { return 0; }
    	public int getCom0102PrivacyPolicy() { return 0; }
    	public int getCom0102Txt01Smartpbx() { return 0; }
    	public int getCom0103AutoBootSummarySmartpbx() { return 0; }
    	public int getCom0103PrivacyId() { return 0; }
    	public int getCom0103PrivacyNone() { return 0; }
    	public int getCom0103PrivacyUndef() { return 0; }
    	public int getCom0103UseBluetoothSummarySmartpbx() { return 0; }
    	public int getCom0103WpbDisabled() { return 0; }
    	public int getCom0103WpbEnabled() { return 0; }
    	public int getCom0106StatAppInternal() { return 0; }
    	public int getCom0106StatAppNetwork() { return 0; }
    	public int getCom0106StatAppNolink() { return 0; }
    	public int getCom0106StatAppTimeout() { return 0; }
    	public int getCom0106StatAppUndef() { return 0; }
    	public int getCom0106StatNone() { return 0; }
    	public int getCom0106StatSip486() { return 0; }
    	public int getCom0106StatSip487() { return 0; }
    	public int getCom0106StatSip603() { return 0; }
    	public int getCom0106StatSipXxx() { return 0; }
    	public int getCom0303LabelCall() { return 0; }
    	public int getCom0303LabelDial() { return 0; }
    	public int getCom0303aMessage() { return 0; }
    	public int getCom0303aTitle() { return 0; }
    	public int getCom0402AccountGoogle() { return 0; }
    	public int getCom0402Allcontact() { return 0; }
    	public int getCom0402Coworkers() { return 0; }
    	public int getCom0402CoworkersSys() { return 0; }
    	public int getCom0402DeleteMessage() { return 0; }
    	public int getCom0402DeleteTitle() { return 0; }
    	public int getCom0402Family() { return 0; }
    	public int getCom0402FamilySys() { return 0; }
    	public int getCom0402Freecall() { return 0; }
    	public int getCom0402Friends() { return 0; }
    	public int getCom0402FriendsSys() { return 0; }
    	public int getCom0402GroupaddTitle() { return 0; }
    	public int getCom0402MenuAddagroup() { return 0; }
    	public int getCom0402MenuAddtocontact() { return 0; }
    	public int getCom0402MenuAddtogroup() { return 0; }
    	public int getCom0402MenuButtoncolor() { return 0; }
    	public int getCom0402MenuDeletegroup() { return 0; }
    	public int getCom0402MenuEditgroup() { return 0; }
    	public int getCom0402Mycontact() { return 0; }
    	public int getCom0402MycontactSys() { return 0; }
    	public int getCom0402StarredinandroidInAndroid() { return 0; }
    	public int getCom0402StarredinandroidSys() { return 0; }
    	public int getCom0402Unregisterd() { return 0; }
    	public int getCom0404AddFavorite() { return 0; }
    	public int getCom0404Callto() { return 0; }
    	public int getCom0404DeleteFavorite() { return 0; }
    	public int getCom0404Mailto() { return 0; }
    	public int getCom0404Mapto() { return 0; }
    	public int getCom0407Alreadytitle() { return 0; }
    	public int getCom0407Notitle() { return 0; }
    	public int getCom0419BtnGroup() { return 0; }
    	public int getCom0419DlgTitle() { return 0; }
    	public int getCom0501MenuEdit() { return 0; }
    	public int getCom0501MenuEditContact() { return 0; }
    	public int getCom0501MenuSearch() { return 0; }
    	public int getCom0501Nodata() { return 0; }
    	public int getCom0501TagResourceId() { return 0; }
    	public int getCom0501UnknownName() { return 0; }
    	public int getCom0501CallCancelSmartpbx() { return 0; }
    	public int getCom0501MenuAdd() { return 0; }
    	public int getCom0501MenuCall() { return 0; }
    	public int getCom0501MenuDelete() { return 0; }
    	public int getCom0501MenuDetail() { return 0; }
    	public int getCom0504aCancel() { return 0; }
    	public int getCom0504aMessage() { return 0; }
    	public int getCom0504aTitle() { return 0; }
    	public int getViewsCalllogEmpty() { return 0; }
    	public int getCom9901Label() { return 0; }
    	public int getCom9902AccountEssentialSuffix() { return 0; }
    	public int getCom9902AlertClose() { return 0; }
    	public int getCom9902AlertInvalChar() { return 0; }
    	public int getCom9902AlertInvalPass() { return 0; }
    	public int getCom9902AlertInvalPrefix() { return 0; }
    	public int getCom9902AlertInvalSipid() { return 0; }
    	public int getCom9902AlertInvalDotSipserver() { return 0; }
    	public int getCom9902AlertInvalServiceCode() { return 0; }
    	public int getCom9902AlertInvalSipserver() { return 0; }
    	public int getCom9902AlertInvalVoiceMailPasswd() { return 0; }
    	public int getCom9902AlertTooLong() { return 0; }
    	public int getCom9902AlertTooShort() { return 0; }
    	public int getCom9902DialogDeleteSettingsMsg() { return 0; }
    	public int getCom9902DialogDeleteSettingsTitle() { return 0; }
    	public int getCom9902DialogDismissChangeMsg() { return 0; }
    	public int getCom9902Label() { return 0; }
    	public int getCom9902PasswdDlg() { return 0; }
    	public int getCom9902SipidDlg() { return 0; }
    	public int getCom9902ServiceCodeMessage() { return 0; }
    	public int getCom9902TelnoDlg() { return 0; }
    	public int getCom9903PcscfAddrDlg() { return 0; }
    	public int getCom9903Label() { return 0; }
    	public int getCom9903PcscfSipPortMsg() { return 0; }
    	public int getCom9904Label() { return 0; }
    	public int getCom9905Label() { return 0; }
    	/**
    	 * The underscore in getCom9906_3g is part of the method name. The getter behaves like its
    	 * neighbours and returns 0.
    	 */
    	public int getCom9906_3g() { return 0; }
    	public int getCom9906Label() { return 0; }
    	public int getCom9906Wifi() { return 0; }
    	public int getCom9909Label() { return 0; }
    	public int getCom9916Label() { return 0; }
    	public int getCom9917Label() { return 0; }
    	public int getCom9922Label() { return 0; }
    	public int getCom9923Comp() { return 0; }
    	public int getCom9923Label() { return 0; }
    	public int getCom9923Reset() { return 0; }
    	public int getCom9923Wait() { return 0; }
    	public int getCom9924Label() { return 0; }
    	public int getCom9925KeyPuchCallAddr() { return 0; }
    	public int getCom9925KeyPushCallSettingIsCheckCert() { return 0; }
    	public int getCom9925KeyPushCallSettingIsSecure() { return 0; }
    	public int getCom9925Label() { return 0; }
    	public int getCom9926Label() { return 0; }
    	public int getCom9926NotifyIncomingMsg() { return 0; }
    	public int getCom9926NotifyOutgoingMsg() { return 0; }
    	/**
    	 * The getDefval getters start here and continue, mixed with other getters, to near the end
    	 * of the group. The base class gives 0 for each, so a value read through the object from
    	 * getStringIds is 0 unless a subclass overrides that particular getter.
    	 */
    	public int getDefvalCrashMaxFiles() { return 0; }
    	public int getDefvalCrashPrefix() { return 0; }
    	public int getDefvalCrashSuffix() { return 0; }
    	public int getDefvalCrashZipPathname() { return 0; }
    	public int getDefvalCsCarrierPlan() { return 0; }
    	public int getDefvalCsOtokuCarrier() { return 0; }
    	public int getDefvalG711aPriority3g() { return 0; }
    	public int getDefvalG711aPriorityWifi() { return 0; }
    	public int getDefvalG711aSupport3g() { return 0; }
    	public int getDefvalG711aSupportWifi() { return 0; }
    	public int getDefvalG711uPriority3g() { return 0; }
    	public int getDefvalG711uPriorityWifi() { return 0; }
    	public int getDefvalG711uSupport3g() { return 0; }
    	public int getDefvalG711uSupportWifi() { return 0; }
    	public int getDefvalG722PriorityWifi3g() { return 0; }
    	public int getDefvalG722PriorityWifi() { return 0; }
    	public int getDefvalG722Support3g() { return 0; }
    	public int getDefvalG722SupportWifi() { return 0; }
    	public int getDefvalG729Priority3g() { return 0; }
    	public int getDefvalG729PriorityWifi() { return 0; }
    	public int getDefvalG729Support3g() { return 0; }
    	public int getDefvalG729SupportWifi() { return 0; }
    	public int getDefvalGcmRequestRetryCount() { return 0; }
    	public int getDefvalGcmRequestTimeout() { return 0; }
    	public int getDefvalGoodSeq() { return 0; }
    	public int getDefvalGsmFrPriority3g() { return 0; }
    	public int getDefvalGsmFrPriorityWifi() { return 0; }
    	public int getDefvalGsmFrSupport3g() { return 0; }
    	public int getDefvalGsmFrSupportWifi() { return 0; }
    	public int getDefvalH263Priority3g() { return 0; }
    	public int getDefvalH263PriorityWifi() { return 0; }
    	public int getDefvalH263PtNum() { return 0; }
    	public int getDefvalH263Support3g() { return 0; }
    	public int getDefvalH263SupportWifi() { return 0; }
    	public int getDefvalHash() { return 0; }
    	public int getDefvalHoldMode() { return 0; }
    	public int getDefvalHoldSoundFile() { return 0; }
    	public int getDefvalHoldSoundOn() { return 0; }
    	public int getDefvalHttpsCipherSuites() { return 0; }
    	public int getDefvalIncomeResponderServer() { return 0; }
    	public int getDefvalNickname() { return 0; }
    	public int getDefvalNicknameAlt() { return 0; }
    	public int getDefvalNumberCallmsg() { return 0; }
    	/**
    	 * The numbered park getters run 1, 10, 2, 3 and on to 9 in text order, so Park10 sits
    	 * right after Park1. There is no array or loop behind them; each is its own method
    	 * returning 0, and a new number needs a new method.
    	 */
    	public int getDefvalNumberPark1() { return 0; }
    	public int getDefvalNumberPark10() { return 0; }
    	public int getDefvalNumberPark2() { return 0; }
    	public int getDefvalNumberPark3() { return 0; }
    	public int getDefvalNumberPark4() { return 0; }
    	public int getDefvalNumberPark5() { return 0; }
    	public int getDefvalNumberPark6() { return 0; }
    	public int getDefvalNumberPark7() { return 0; }
    	public int getDefvalNumberPark8() { return 0; }
    	public int getDefvalNumberPark9() { return 0; }
    	public int getDefvalNumberPickup() { return 0; }
    	/**
    	 * Each profile number 1 to 8 has one EnablePing and one PingInterval getter. For profile 7
    	 * the pair appears in reverse order, which does not affect calls since each is a separate
    	 * method returning 0.
    	 */
    	public int getDefvalNwprof1VpnEnablePing() { return 0; }
    	public int getDefvalNwprof1VpnPingInterval() { return 0; }
    	public int getDefvalNwprof2VpnEnablePing() { return 0; }
    	public int getDefvalNwprof2VpnPingInterval() { return 0; }
    	public int getDefvalNwprof3VpnEnablePing() { return 0; }
    	public int getDefvalNwprof3VpnPingInterval() { return 0; }
    	public int getDefvalNwprof4VpnEnablePing() { return 0; }
    	public int getDefvalNwprof4VpnPingInterval() { return 0; }
    	public int getDefvalNwprof5VpnEnablePing() { return 0; }
    	public int getDefvalNwprof5VpnPingInterval() { return 0; }
    	public int getDefvalNwprof6VpnEnablePing() { return 0; }
    	public int getDefvalNwprof6VpnPingInterval() { return 0; }
    	public int getDefvalNwprof7VpnPingInterval() { return 0; }
    	public int getDefvalNwprof7VpnEnablePing() { return 0; }
    	public int getDefvalNwprof8VpnEnablePing() { return 0; }
    	public int getDefvalNwprof8VpnPingInterval() { return 0; }
    	/**
    	 * These getters carry no profile number, unlike the Nwprof1 to Nwprof8 getters above. Each
    	 * returns 0 independently of the numbered ones, so overriding a numbered getter does not
    	 * change these.
    	 */
    	public int getDefvalNwprofVpn3gPingInterval() { return 0; }
    	public int getDefvalNwprofVpn3gPongExpires() { return 0; }
    	public int getDefvalNwprofVpnDefaultPingInterval() { return 0; }
    	public int getDefvalNwprofVpnDefaultPongExpires() { return 0; }
    	public int getDefvalNwprofVpnWifiPingInterval() { return 0; }
    	public int getDefvalNwprofVpnWifiPongExpires() { return 0; }
    	public int getDefvalOptionsReqTimeout() { return 0; }
    	public int getDefvalPacketTime() { return 0; }
    	public int getDefvalPcscfAddr() { return 0; }
    	public int getDefvalPcscfAddrDomainSmartpbx() { return 0; }
    	public int getDefvalPingInterval() { return 0; }
    	public int getDefvalPingRemoteAddress() { return 0; }
    	public int getDefvalPingRemotePort() { return 0; }
    	public int getDefvalPongExpires() { return 0; }
    	public int getDefvalPrecTag() { return 0; }
    	public int getDefvalPrivacyMode() { return 0; }
    	public int getDefvalPrivacyPolicyAgreementVersion() { return 0; }
    	public int getDefvalPrivacyPolicyUrl() { return 0; }
    	public int getDefvalPushCallHttpReqTimeout() { return 0; }
    	public int getDefvalPushCallReceiveDelay() { return 0; }
    	public int getDefvalPushCallSettingAplid() { return 0; }
    	public int getDefvalPushCallSettingEncodeAesIv() { return 0; }
    	public int getDefvalPushCallSettingEncodeAesKey() { return 0; }
    	public int getDefvalPushCallSettingIfVer() { return 0; }
    	public int getDefvalPushCallSettingIsCheckCert() { return 0; }
    	public int getDefvalPushCallSettingIsSecure() { return 0; }
    	public int getDefvalPushCallSettingOsid() { return 0; }
    	public int getDefvalPushCallSettingServer() { return 0; }
    	public int getDefvalPushEmailOfSender() { return 0; }
    	public int getDefvalPushProviderAddr() { return 0; }
    	public int getDefvalPushProviderHttpTimeout() { return 0; }
    	public int getDefvalPushRequestRetryCount() { return 0; }
    	public int getDefvalPushRequestRetryInterval() { return 0; }
    	public int getDefvalReceiveGain() { return 0; }
    	public int getDefvalRecoveryStart() { return 0; }
    	public int getDefvalRecoveryStop() { return 0; }
    	public int getDefvalRegExpires() { return 0; }
    	public int getDefvalRegForcingGuardTimer() { return 0; }
    	public int getDefvalReportHangover() { return 0; }
    	public int getDefvalRfCalcPeriod() { return 0; }
    	public int getDefvalRfEchoLevel() { return 0; }
    	public int getDefvalRfNetDelay() { return 0; }
    	public int getDefvalRfactorMode() { return 0; }
    	public int getDefvalRrBandwidth() { return 0; }
    	public int getDefvalRsBandwidth() { return 0; }
    	public int getDefvalScodeBusy() { return 0; }
    	public int getDefvalScodeInval() { return 0; }
    	public int getDefvalScodeQuit() { return 0; }
    	public int getDefvalScodeReject() { return 0; }
    	public int getDefvalSdt5s() { return 0; }
    	public int getDefvalSendGain() { return 0; }
    	public int getDefvalSendInviteTimer() { return 0; }
    	public int getDefvalServiceMode() { return 0; }
    	public int getDefvalServiceRecoveryInterval() { return 0; }
    	public int getDefvalSessionExpires() { return 0; }
    	public int getDefvalShowCodecSettings() { return 0; }
    	public int getDefvalShowCodecSettingsGsm() { return 0; }
    	public int getDefvalShowDialerSpecialButtons() { return 0; }
    	public int getDefvalShowEsoundDtmfDuration() { return 0; }
    	public int getDefvalShowEsoundIpPrecedence() { return 0; }
    	public int getDefvalShowEsoundMicChannel() { return 0; }
    	public int getDefvalShowEsoundNoiseReduction() { return 0; }
    	public int getDefvalShowEsoundSamplingRate() { return 0; }
    	public int getDefvalShowEsoundSpkChannel() { return 0; }
    	public int getDefvalShowInviteWaitTimer() { return 0; }
    	public int getDefvalShowOtokuInfo() { return 0; }
    	public int getDefvalShowSipIpHeaderTos() { return 0; }
    	public int getDefvalShowVpnSettings() { return 0; }
    	public int getDefvalSilkMbComplexity3g() { return 0; }
    	public int getDefvalSilkMbComplexityWifi() { return 0; }
    	public int getDefvalSilkMbDtx3g() { return 0; }
    	public int getDefvalSilkMbDtxWifi() { return 0; }
    	public int getDefvalSilkMbInbandFec3g() { return 0; }
    	public int getDefvalSilkMbInbandFecWifi() { return 0; }
    	public int getDefvalSilkMbMarbr3g() { return 0; }
    	public int getDefvalSilkMbMarbrWifi() { return 0; }
    	public int getDefvalSilkMbPacketLossRate3g() { return 0; }
    	public int getDefvalSilkMbPacketLossRateWifi() { return 0; }
    	public int getDefvalSilkMbPriority3g() { return 0; }
    	public int getDefvalSilkMbPriorityWifi() { return 0; }
    	public int getDefvalSilkMbPtNum() { return 0; }
    	public int getDefvalSilkMbSupport3g() { return 0; }
    	public int getDefvalSilkMbSupportWifi() { return 0; }
    	public int getDefvalSilkNbComplexity3g() { return 0; }
    	public int getDefvalSilkNbComplexityWifi() { return 0; }
    	public int getDefvalSilkNbDtx3g() { return 0; }
    	public int getDefvalSilkNbDtxWifi() { return 0; }
    	public int getDefvalSilkNbInbandFec3g() { return 0; }
    	public int getDefvalSilkNbInbandFecWifi() { return 0; }
    	public int getDefvalSilkNbMarbr3g() { return 0; }
    	public int getDefvalSilkNbMarbrWifi() { return 0; }
    	public int getDefvalSilkNbPacketLossRate3g() { return 0; }
    	public int getDefvalSilkNbPacketLossRateWifi() { return 0; }
    	public int getDefvalSilkNbPriority3g() { return 0; }
    	public int getDefvalSilkNbPriorityWifi() { return 0; }
    	public int getDefvalSilkNbPtNum() { return 0; }
    	public int getDefvalSilkNbSupport3g() { return 0; }
    	public int getDefvalSilkNbSupportWifi() { return 0; }
    	public int getDefvalSilkSbComplexity3g() { return 0; }
    	public int getDefvalSilkSbComplexityWifi() { return 0; }
    	public int getDefvalSilkSbDtx3g() { return 0; }
    	public int getDefvalSilkSbDtxWifi() { return 0; }
    	public int getDefvalSilkSbInbandFec3g() { return 0; }
    	public int getDefvalSilkSbInbandFecWifi() { return 0; }
    	public int getDefvalSilkSbMarbr3g() { return 0; }
    	public int getDefvalSilkSbMarbrWifi() { return 0; }
    	public int getDefvalSilkSbPacketLossRate3g() { return 0; }
    	public int getDefvalSilkSbPacketLossRateWifi() { return 0; }
    	public int getDefvalSilkSbPriority3g() { return 0; }
    	public int getDefvalSilkSbPriorityWifi() { return 0; }
    	public int getDefvalSilkSbPtNum() { return 0; }
    	public int getDefvalSilkSbSupport3g() { return 0; }
    	public int getDefvalSilkSbSupportWifi() { return 0; }
    	public int getDefvalSilkWbComplexity3g() { return 0; }
    	public int getDefvalSilkWbComplexityWifi() { return 0; }
    	public int getDefvalSilkWbDtx3g() { return 0; }
    	public int getDefvalSilkWbDtxWifi() { return 0; }
    	public int getDefvalSilkWbInbandFec3g() { return 0; }
    	public int getDefvalSilkWbInbandFecWifi() { return 0; }
    	public int getDefvalSilkWbMarbr3g() { return 0; }
    	public int getDefvalSilkWbMarbrWifi() { return 0; }
    	public int getDefvalSilkWbPacketLossRate3g() { return 0; }
    	public int getDefvalSilkWbPacketLossRateWifi() { return 0; }
    	public int getDefvalSilkWbPriority3g() { return 0; }
    	public int getDefvalSilkWbPriorityWifi() { return 0; }
    	public int getDefvalSilkWbPtNum() { return 0; }
    	public int getDefvalSilkWbSupport3g() { return 0; }
    	public int getDefvalSilkWbSupportWifi() { return 0; }
    	public int getDefvalSipDomain() { return 0; }
    	public int getDefvalSpbxSilkMiddleMarbr() { return 0; }
    	public int getDefvalSpbxSilkSbMarbr() { return 0; }
    	public int getDefvalSpecMode() { return 0; }
    	public int getDefvalSrtpSupport3g() { return 0; }
    	public int getDefvalSrtpSupportWifi() { return 0; }
    	public int getDefvalStartCallActivityCount() { return 0; }
    	public int getDefvalStartCallActivityTimeout() { return 0; }
    	public int getDefvalSupportHandover() { return 0; }
    	public int getDefvalTcallTelnos() { return 0; }
    	public int getDefvalTcpRecoveryX1() { return 0; }
    	public int getDefvalTcpRecoveryX21() { return 0; }
    	public int getDefvalTcpRecoveryX22() { return 0; }
    	public int getDefvalTelEventPtNum() { return 0; }
    	public int getDefvalTelecomFrameworkEnabled() { return 0; }
    	public int getDefvalTelno() { return 0; }
    	public int getDefvalTimerTag() { return 0; }
    	public int getDefvalTlsSrtp() { return 0; }
    	public int getDefvalTransferTimeout() { return 0; }
    	public int getDefvalUdpPingInterval() { return 0; }
    	public int getDefvalUseAgc() { return 0; }
    	public int getDefvalUseBluetooth() { return 0; }
    	public int getDefvalUseDefaultRtcpBw() { return 0; }
    	public int getDefvalUseIncomingMonitor() { return 0; }
    	public int getDefvalUseLocalCallLog() { return 0; }
    	public int getDefvalUseRtcp() { return 0; }
    	public int getDefvalUseStun() { return 0; }
    	public int getDefvalUserManualUrl() { return 0; }
    	public int getDefvalVersionCheckUrl() { return 0; }
    	public int getDefvalVersionInfoCode() { return 0; }
    	public int getDefvalVersionInterval() { return 0; }
    	public int getDefvalVersionName() { return 0; }
    	public int getDefvalVersionPass() { return 0; }
    	public int getDefvalVersionUpUrl() { return 0; }
    	public int getDefvalVersionUpUrl2() { return 0; }
    	public int getDefvalVideoPort() { return 0; }
    	public int getDefvalVoiceMailCount() { return 0; }
    	public int getDefvalVoiceMailNotification() { return 0; }
    	public int getDefvalVoiceMailPasswd() { return 0; }
    	public int getDefvalVpnAddrMode() { return 0; }
    	public int getDefvalVpnDefaultApn() { return 0; }
    	public int getDefvalVpnMode() { return 0; }
    	public int getDefvalVpnServerAddr() { return 0; }
    	public int getDefvalVpnServerAddrAny() { return 0; }
    	public int getDefvalVpnServerAddrGlobal() { return 0; }
    	public int getDefvalVpnServerAddrPrivate() { return 0; }
    	public int getDefvalVpnServerPort() { return 0; }
    	public int getDefvalWpbCalllogReqTimeout() { return 0; }
    	public int getDefvalWpbCalllogRetryCount() { return 0; }
    	public int getDefvalWpbCalllogRetryTimerMax() { return 0; }
    	public int getDefvalWpbCalllogRetryTimerMin() { return 0; }
    	public int getDefvalWpbCheckLoginTimeout() { return 0; }
    	public int getDefvalWpbErrorStringAlpha() { return 0; }
    	public int getDefvalWpbErrorStringFadeoutTime() { return 0; }
    	public int getDefvalWpbErrorStringShowTime() { return 0; }
    	public int getDefvalWpbIsCheckCert() { return 0; }
    	public int getDefvalWpbIsEnabled() { return 0; }
    	public int getDefvalWpbIsSecure() { return 0; }
    	public int getDefvalWpbIsSecureForUno() { return 0; }
    	public int getDefvalWpbIsUnoEnabled() { return 0; }
    	public int getDefvalWpbPassword() { return 0; }
    	public int getDefvalWpbPhonebookMoconaviAuthPath() { return 0; }
    	public int getDefvalWpbPhonebookMoconaviCallHistoryPath() { return 0; }
    	public int getDefvalWpbPhonebookMoconaviContact() { return 0; }
    	public int getDefvalWpbPhonebookMoconaviHistory() { return 0; }
    	public int getDefvalWpbPhonebookMoconaviSearchPath() { return 0; }
    	public int getDefvalWpbPhonebookRenrakutorerukunContact() { return 0; }
    	public int getDefvalWpbPhonebookRenrakutorerukunHistory() { return 0; }
    	public int getDefvalWpbPhonebookSalesforceContact() { return 0; }
    	public int getDefvalWpbPhonebookSalesforceHistory() { return 0; }
    	public int getDefvalWpbPhonebookService() { return 0; }
    	public int getDefvalWpbPhotoCancelOnAccept() { return 0; }
    	public int getDefvalWpbPhotoEnabled() { return 0; }
    	public int getDefvalWpbReqPictureTimeout() { return 0; }
    	public int getDefvalWpbReqWpbTimeout() { return 0; }
    	public int getDefvalWpbServerUrl() { return 0; }
    	public int getDefvalWpbShowlogReqTimeout() { return 0; }
    	public int getDefvalWpbUseWebPhoneBook() { return 0; }
    	public int getDefvalWpbUsername() { return 0; }
    	public int getDefvalWpbRetryCount() { return 0; }
    	public int getDefvalLossSeq() { return 0; }
    	public int getDefvalMaxBandwidth() { return 0; }
    	public int getDefvalMaxMissedNotification() { return 0; }
    	public int getDefvalMaxPacketTime() { return 0; }
    	public int getDefvalMaxRtpPort() { return 0; }
    	public int getDefvalMaxSessions() { return 0; }
    	public int getDefvalMinRtpPort() { return 0; }
    	public int getDefvalMinSe() { return 0; }
    	public int getDefvalMissedCount() { return 0; }
    	public int getDefvalModeInitial() { return 0; }
    	public int getDefvalMonitorAlarm() { return 0; }
    	public int getDefvalMonitorCheck() { return 0; }
    	public int getDefvalMonitorCheckAutoDuration() { return 0; }
    	public int getDefvalMonitorCheckInterval() { return 0; }
    	public int getDefvalMonitorCheckManualDuration() { return 0; }
    	public int getDefvalMonitorDeleteTimer() { return 0; }
    	public int getDefvalMonitorIncomingCheck() { return 0; }
    	public int getDefvalMonitorIncomingCheckInterval() { return 0; }
    	public int getDefvalMonitorSettingDone() { return 0; }
    	public int getDefvalDelayToCheckScoDisconnection() { return 0; }
    	public int getDefvalDelayToEnableTerminateButton() { return 0; }
    	public int getDefvalDtmfDelayPeriod() { return 0; }
    	public int getDefvalDtmfDelayPeriodAdditional() { return 0; }
    	public int getDefvalDtmfInterval() { return 0; }
    	public int getDefvalDtmfIntervalAdditional() { return 0; }
    	public int getDefvalDtmfMode() { return 0; }
    	public int getDefvalEchoCancellerNormal() { return 0; }
    	public int getDefvalEchoCancellerSpeaker() { return 0; }
    	public int getDefvalEchoReduction() { return 0; }
    	public int getDefvalEnablePhoneCallButton() { return 0; }
    	public int getDefvalEnablePhoneCallButtonRos() { return 0; }
    	public int getDefvalEnablePushCall() { return 0; }
    	public int getDefvalEnableSlideEndCallButton() { return 0; }
    	public int getDefvalEnhanceMode() { return 0; }
    	public int getDefvalErrorCount() { return 0; }
    	public int getDefvalEsoundBluetoothConnect() { return 0; }
    	public int getDefvalEsoundDtmfDuration() { return 0; }
    	public int getDefvalEsoundIpPrecedence() { return 0; }
    	public int getDefvalEsoundIpPrecedenceNetworkMonitor() { return 0; }
    	public int getDefvalEsoundLocalPlayback() { return 0; }
    	public int getDefvalEsoundMicChannel() { return 0; }
    	public int getDefvalEsoundModeBluetooth() { return 0; }
    	public int getDefvalEsoundModeDevice() { return 0; }
    	public int getDefvalEsoundModeRingtone() { return 0; }
    	public int getDefvalEsoundModuleAgc() { return 0; }
    	public int getDefvalEsoundModuleEchoCanceller() { return 0; }
    	public int getDefvalEsoundModuleNoiseReduct() { return 0; }
    	public int getDefvalEsoundNoiseReduction() { return 0; }
    	public int getDefvalEsoundSamplingRate() { return 0; }
    	public int getDefvalEsoundSpkChannel() { return 0; }
    	public int getDefvalCallAutomationDelayAccept() { return 0; }
    	public int getDefvalCallAutomationDelayCloseOtoku() { return 0; }
    	public int getDefvalCallAutomationDelayDial() { return 0; }
    	public int getDefvalCallAutomationDelayInitial() { return 0; }
    	public int getDefvalCallAutomationDelayStart() { return 0; }
    	public int getDefvalCallAutomationDelayStop() { return 0; }
    	public int getDefvalCallAutomationIsOutgoing() { return 0; }
    	public int getDefvalCallAutomationMaxTestCount() { return 0; }
    	public int getDefvalCallAutomationRemoteNumber() { return 0; }
    	public int getDefvalCallCryptType() { return 0; }
    	public int getDefvalCallMonitor() { return 0; }
    	public int getDefvalCallTransferTimerTn() { return 0; }
    	public int getDefvalCallTransferTimerTr() { return 0; }
    	public int getDefvalCautionThreshold() { return 0; }
    	public int getDefvalChangeDefaultMobileWideBandCodec() { return 0; }
    	public int getDefvalByecancelTimer() { return 0; }
    	public int getDefvalClose() { return 0; }
    	public int getDefvalCloseOnCancel() { return 0; }
    	public int getDefvalCloseOnFail() { return 0; }
    	public int getDefvalCloseOnMiss() { return 0; }
    	public int getDefvalCoverageOutTimer() { return 0; }
    	public int getDefvalCrashFolder() { return 0; }
    	public int getDefval0035Call() { return 0; }
    	public int getDefval0035PrivacyMode() { return 0; }
    	public int getDefval100relTag() { return 0; }
    	public int getDefvalAgcTargetlevel() { return 0; }
    	public int getDefvalAmrModeset3g() { return 0; }
    	public int getDefvalAmrModesetWifi() { return 0; }
    	public int getDefvalAmrOctetAlign() { return 0; }
    	public int getDefvalAmrPriority3g() { return 0; }
    	public int getDefvalAmrPriorityWifi() { return 0; }
    	public int getDefvalAmrPtNum() { return 0; }
    	public int getDefvalAmrSupport3g() { return 0; }
    	public int getDefvalAmrSupportWifi() { return 0; }
    	public int getDefvalAttentionThreshold() { return 0; }
    	public int getDefvalAppMode() { return 0; }
    	public int getDefvalAutoDropTimer() { return 0; }
    	public int getDefvalAutoSelectMobileCodec() { return 0; }
    	public int getDefvalAutoSelectWifiCodec() { return 0; }
    	public int getDefvalInviteResponseTimer() { return 0; }
    	public int getDefvalJitterSize() { return 0; }
    	public int getDefvalLastCheckLog() { return 0; }
    	public int getDefvalLeadingRtpCalleePlength() { return 0; }
    	public int getDefvalLeadingRtpCalleePtime() { return 0; }
    	public int getDefvalLeadingRtpCallerPlength() { return 0; }
    	public int getDefvalLeadingRtpCallerPtime() { return 0; }
    	public int getDefvalLeadingRtpLocalHost() { return 0; }
    	public int getDefvalLeadingRtpLocalPort() { return 0; }
    	public int getDefvalLeadingRtpRemoteHost() { return 0; }
    	public int getDefvalLeadingRtpRemotePort() { return 0; }
    	public int getDefvalLeadingRtpTimerL1a() { return 0; }
    	public int getDefvalLeadingRtpTimerL1b() { return 0; }
    	public int getDefvalLeadingRtpTimerL2a() { return 0; }
    	public int getDefvalLeadingRtpTimerL2b() { return 0; }
    	public int getDefvalLeadingRtpTimerPushL2a() { return 0; }
    	public int getDefvalLogLevel() { return 0; }
    	/**
    	 * getBuildChannel sits among the getDefval getters but follows the same rule: it returns 0
    	 * and reads nothing else.
    	 */
    	public int getBuildChannel() { return 0; }
    	public int getDefvalLogPageSize() { return 0; }
    	public int getDefvalLogRecording() { return 0; }
    	public int getDefvalLicenseUrl() { return 0; }
    	public int getDefvalLogcatFilterLevel() { return 0; }
    	public int getDefvalLogcatFilterTags() { return 0; }
    	public int getDefvalLogcatFlushLines() { return 0; }
    	public int getDefvalLogcatFolder() { return 0; }
    	public int getDefvalLogcatMaxFiles() { return 0; }
    	public int getDefvalLogcatMaxSize() { return 0; }
    	public int getDefvalLogcatPrefix() { return 0; }
    	public int getDefvalLogcatSuffix() { return 0; }
    	public int getDefvalLogcatZipMaxSize() { return 0; }
    	public int getDefvalLogcatZipPathname() { return 0; }
    	public int getDefvalFirebaseEnabled() { return 0; }
    	public int getDefvalFirstBootAfterDeleteWebPhoneBook() { return 0; }
    	public int getDefvalFlowRecoverBase() { return 0; }
    	public int getDefvalFlowRecoverMax() { return 0; }
    	public int getDefvalForceCompression() { return 0; }
    	public int getDefvalForceDelayRecoveryControl() { return 0; }
    	public int getDefvalDefaultCallButton() { return 0; }
    	public int getCommonClose() { return 0; }
    	public int getCommonCloseAlt() { return 0; }
    	public int getCommonOkAlt() { return 0; }
    	public int getCommonOkAlt2() { return 0; }
    	public int getCommonOther() { return 0; }
    	public int getCommonProgress() { return 0; }
    	public int getCommonSave() { return 0; }
    	public int getEsndSessStartError() { return 0; }
    	public int getExplainCallPermissionDialogMessage() { return 0; }
    	public int getExplainCallPermissionDialogTitle() { return 0; }
    	/**
    	 * The digits in these names are only part of the identifier. Each getter returns 0 and
    	 * nothing is computed from those digits, so adding a name with another number needs a new
    	 * method.
    	 */
    	public int getGcmAppErr9111() { return 0; }
    	public int getGcmAppErr9126() { return 0; }
    	public int getGcmAppErr9127() { return 0; }
    	public int getGcmAppErr9128() { return 0; }
    	public int getGcmAppErr9130() { return 0; }
    	public int getGcmAppErr9131() { return 0; }
    	public int getGcmAppErr9132() { return 0; }
    	public int getGcmAppErr9133() { return 0; }
    	public int getMonitorDebugLabel() { return 0; }
    	public int getMonitorKeyAlarm() { return 0; }
    	public int getMonitorKeyCheck() { return 0; }
    	public int getMonitorKeyCheckAutoDuration() { return 0; }
    	public int getMonitorKeyCheckInterval() { return 0; }
    	public int getMonitorKeyCheckManualDuration() { return 0; }
    	public int getMonitorKeyDeleteTimer() { return 0; }
    	public int getMonitorKeyIncomingCheck() { return 0; }
    	public int getMonitorStateBad() { return 0; }
    	public int getMonitorStateBadCall() { return 0; }
    	public int getMonitorStateDisconnect() { return 0; }
    	public int getMonitorStateExpired() { return 0; }
    	public int getMonitorStateGood() { return 0; }
    	public int getMonitorStateUnknown() { return 0; }
    	public int getNotifyTextBad() { return 0; }
    	public int getNotifyTextDisconnect() { return 0; }
    	public int getNotifyTextGood() { return 0; }
    	public int getNotifyTextUnknown() { return 0; }
    	public int getNotifyTickBad() { return 0; }
    	public int getNotifyTickDisconnect() { return 0; }
    	public int getNotifyTickGood() { return 0; }
    	public int getNotifyTickUnknown() { return 0; }
    	public int getPermissionAlertMessageCallPhone() { return 0; }
    	public int getPermissionAlertMessageMic() { return 0; }
    	public int getPermissionAlertMessageStorage() { return 0; }
    	public int getPermissionLocationSourceSetting() { return 0; }
    	public int getPermissionLocationSourceSettingDlgButtonTerminate() { return 0; }
    	public int getPermissionSetting() { return 0; }
    	/**
    	 * As with the Gcm getters above, the digits and letters after Err are only part of each
    	 * method name. Every getter returns 0, and no lookup maps a number onto these methods.
    	 */
    	public int getPushCallAppErr8900() { return 0; }
    	public int getPushCallAppErr8910() { return 0; }
    	public int getPushCallAppErr8911() { return 0; }
    	public int getPushCallAppErr8913() { return 0; }
    	public int getPushCallAppErr8914() { return 0; }
    	public int getPushCallAppErr8915() { return 0; }
    	public int getPushCallAppErr8924() { return 0; }
    	public int getPushCallAppErr8925() { return 0; }
    	public int getPushCallAppErr8930400() { return 0; }
    	public int getPushCallAppErr893150X() { return 0; }
    	public int getPushCallAppErr8932Other() { return 0; }
    	public int getPushCallAppErr8950() { return 0; }
    	public int getPushCallAppErr8960() { return 0; }
    	public int getPushCallAppErr8961() { return 0; }
    	public int getPushCallAppErr8962() { return 0; }
    	public int getPushCallAppErr8963() { return 0; }
    	public int getPushCallAppErr8964() { return 0; }
    	public int getPushCallAppErr8965() { return 0; }
    	public int getPushCallAppErr8966() { return 0; }
    	public int getPushCallAppErr8970() { return 0; }
    	public int getPushCallAppErr8971() { return 0; }
    	public int getPushCallAppErr8998() { return 0; }
    	public int getPushCallDialogNegative() { return 0; }
    	public int getPushCallDialogNegativeForPushSetting() { return 0; }
    	public int getPushCallDialogPositive() { return 0; }
    	public int getPushCallDialogSetting() { return 0; }
    	public int getSp01CurrentTab() { return 0; }
    	public int getSp01ExitMsgSmartpbx() { return 0; }
    	public int getSp01ExitTitle() { return 0; }
    	public int getSp01InsuffSettingsButton() { return 0; }
    	public int getSp01InsuffSettingsMsg() { return 0; }
    	public int getSp01InsuffSettingsTitle() { return 0; }
    	public int getSp01MenuExit() { return 0; }
    	public int getSp01MenuSetting() { return 0; }
    	public int getSp01TabSp11() { return 0; }
    	public int getSp01TabSp21() { return 0; }
    	public int getSp01TabSp31() { return 0; }
    	public int getSp01WpbModeChangeToInternet() { return 0; }
    	public int getSp01WpbModeChangeToUno() { return 0; }
    	public int getSp11Callto() { return 0; }
    	public int getSp11MenuAdd() { return 0; }
    	public int getSp11MenuAddFavorites() { return 0; }
    	public int getSp11MenuCall() { return 0; }
    	public int getSp11MenuDelete() { return 0; }
    	public int getSp11MenuDetail() { return 0; }
    	public int getSp11MenuEdit() { return 0; }
    	public int getSp11MenuRemoveFavorites() { return 0; }
    	public int getSp11Nodata() { return 0; }
    	public int getSp11SetCallTitle() { return 0; }
    	public int getSp11TitleNumber() { return 0; }
    	public int getSp11TitleOther() { return 0; }
    	public int getSp11UnknownName() { return 0; }
    	public int getSp12DeleteMsg() { return 0; }
    	public int getSp12DeleteTitle() { return 0; }
    	public int getSp12MenuEdit() { return 0; }
    	public int getSp12Nodata() { return 0; }
    	public int getSp21Call() { return 0; }
    	public int getSp21DialogClipboadCopy() { return 0; }
    	public int getSp21DialogClipboadPaste() { return 0; }
    	public int getSp21Freecall() { return 0; }
    	public int getSp21NamefieldFormatMulti() { return 0; }
    	public int getSp31LogtitleToday() { return 0; }
    	public int getSp31LogtitleYesterday() { return 0; }
    	public int getSp31MenuAddContact() { return 0; }
    	public int getSp31MenuCall() { return 0; }
    	public int getSp31MenuClear() { return 0; }
    	public int getSp31MenuEdit() { return 0; }
    	public int getSp31UnknownLabel() { return 0; }
    	public int getSp32DoCall() { return 0; }
    	public int getSp32DoCallback() { return 0; }
    	public int getSp32DoRedial() { return 0; }
    	public int getSp32LabelCall() { return 0; }
    	public int getSp32LabelDial() { return 0; }
    	public int getSp32PushCallDuration() { return 0; }
    	public int getSp32UnknownCallback() { return 0; }
    	public int getSp32UnknownRedial() { return 0; }
    	public int getSp32UnknownRegister() { return 0; }
    	public int getSp50BtnTranscallSmartpbx() { return 0; }
    	public int getSp50BtnTranscancelSmartpbx() { return 0; }
    	public int getSp50CustomNotifyIncoming() { return 0; }
    	public int getSp50DetourBtnCall() { return 0; }
    	public int getSp50DetourBtnCancel() { return 0; }
    	public int getSp50DetourMsg484Smartpbx() { return 0; }
    	public int getSp50DetourMsgSmartpbx() { return 0; }
    	public int getSp50DlgAuNote() { return 0; }
    	public int getSp50DlgFormatcharge() { return 0; }
    	public int getSp50DlgFormatdeals() { return 0; }
    	public int getSp50DlgFormatmonth() { return 0; }
    	public int getSp50DlgFormatplan() { return 0; }
    	public int getSp50IncomingCallNoResponse() { return 0; }
    	public int getSp50IncomingCallResponded() { return 0; }
    	public int getSp50IncomingCallTypeAll() { return 0; }
    	public int getSp50InvalidCall() { return 0; }
    	public int getSp50NoValidBrowser() { return 0; }
    	public int getSp50NotifyHold() { return 0; }
    	public int getSp50NotifyIncoming() { return 0; }
    	public int getSp50NotifyMissed() { return 0; }
    	public int getSp50NotifyMissedGroup() { return 0; }
    	public int getSp50NotifyMissedTitle() { return 0; }
    	public int getSp50NotifyOnline() { return 0; }
    	public int getSp50NotifyTitleSmartpbx() { return 0; }
    	public int getSp50UnreachableMsgSmartpbx() { return 0; }
    	public int getSp51Stat() { return 0; }
    	public int getSp52Accept() { return 0; }
    	public int getSp52Reject() { return 0; }
    	public int getSp52Stat() { return 0; }
    	public int getSp53Stat() { return 0; }
    	public int getSp54CauseBusy() { return 0; }
    	public int getSp54CauseCancel() { return 0; }
    	public int getSp54CauseFail() { return 0; }
    	public int getSp54CauseMiss() { return 0; }
    	public int getSp54CauseNetwork() { return 0; }
    	public int getSp54CauseNotreg() { return 0; }
    	public int getSp54CauseReject() { return 0; }
    	public int getSp54Stat() { return 0; }
    	public int getToastLogStart() { return 0; }
    	public int getToastLogStop() { return 0; }
    	public int getToastNoLogFiles() { return 0; }
    	public int getToastStartLogFiles() { return 0; }
    	public int getUtilDispAnonymous() { return 0; }
    	public int getUtilDispCoinline() { return 0; }
    	public int getUtilDispInteraction() { return 0; }
    	public int getUtilDispUnavailable() { return 0; }
    	public int getUtilDurationLong() { return 0; }
    	public int getUtilDurationShort() { return 0; }
    	public int getUtilOtokuDurationLong() { return 0; }
    	public int getUtilOtokuDurationShort() { return 0; }
    	public int getVersionCheckUaInfo() { return 0; }
    	public int getVersionUaInfo() { return 0; }
    	public int getCom0106NoSelect() { return 0; }
    	/**
    	 * The Unset getters in this group return 0 like the rest and have no link to the code
    	 * members above. They can be overridden one by one like any other getter.
    	 */
    	public int getUnsetStringA8() { return 0; }
    	public int getUnsetStringF9() { return 0; }
    	public int getUnsetStringXb() { return 0; }
    	public int getUnsetStringYb() { return 0; }
    	public int getUnsetStringZb() { return 0; }
    	public int getUnsetStringOc() { return 0; }
    	public int getUnsetStringQc() { return 0; }
    	public int getUnsetStringVc() { return 0; }
    	public int getUnsetStringXc() { return 0; }
    	public int getCom0105Busy() { return 0; }
    	public int getCodecMobilePrimaryTitle() { return 0; }
    	public int getCodecMobileSecondaryTitle() { return 0; }
    	public int getSp50DlgTransMsg() { return 0; }
    	public int getSp50DlgTransNbtn() { return 0; }
    	public int getSp50DlgTransPbtn() { return 0; }
    	public int getDefvalEsoundEchoTail() { return 0; }
    	public int getDefvalEsoundOutputLevel() { return 0; }
    	public int getDefvalStaticFlag() { return 0; }
    	public int getSp50TransDetourBtnCancel() { return 0; }
    	public int getSp50TransDetourMsgSmartpbx() { return 0; }
    	public int getDefvalPushCallDeviceModel() { return 0; }
    	public int getSp01TabFavorites() { return 0; }
    	public int getSettingIndexAppPref() { return 0; }
    	public int getSp50MenuBoot() { return 0; }
    	public int getSettingIndexCallPref() { return 0; }
    	public int getSettingIndexCall() { return 0; }
    	public int getCalllogTabCalls() { return 0; }
    	public int getDefvalDtmfDurationFirstOffset() { return 0; }
    	public int getDefvalDtmfDurationSecondOffset() { return 0; }
    	public int getCalllogTabMissed() { return 0; }
    	public int getSp32NoServiceId() { return 0; }
    	public int getDefvalLogRecordingMenu() { return 0; }
    	public int getEsoundRfCalcPeriodWarning() { return 0; }
    	public int getEsoundRfEchoLevelWarning() { return 0; }
    	public int getSp01WpbModeChangeToUnoServiceCode() { return 0; }
    	public int getDialerSwitchOff() { return 0; }
    	public int getDialerSwitchOn() { return 0; }
    	public int getCom9926TestProgress() { return 0; }
    	public int getSp51TCall2failedState() { return 0; }
    	public int getSp54TTransState() { return 0; }
    	public int getCom9926Waiting() { return 0; }
    	public int getCodecWifiPrimaryTitle() { return 0; }
    	public int getCodecWifiSecondaryTitle() { return 0; }
    	public int getCostSavingDisplayUrl() { return 0; }
    	public int getSp50NameCallmsg() { return 0; }
    	public int getSavingSuggestionCostOne() { return 0; }
    	public int getSavingSuggestionEffect() { return 0; }
    	public int getSavingSuggestionSave() { return 0; }
    	public int getSavingSuggestionSugesstion() { return 0; }
    	/**
    	 * Last getter of ConfigKeys. Getters added after it follow the same pattern: return 0 in
    	 * the base class and let a subclass supply the value.
    	 */
    	public int getSavingSuggestionTotalSave() { return 0; }
    }

    /**
     * The body runs throw null, so a call raises a NullPointerException. None of the getXxxIds
     * methods at the end of this class has ErrorCodes as its return type.
     */
    public ErrorCodes errorCodes(){ throw null; };

    /**
     * Group with a single member. codea runs throw null, so the group has no member that returns a
     * value.
     */
    public class ErrorCodes{ public int codea(){throw null;}}
    
    /**
     * Declared to return MediaCodes, but the body runs throw null and raises a
     * NullPointerException. getLayoutIds builds a MediaCodes with new on each call instead.
     */
    public MediaCodes mediaCodes(){ throw null; };

    /**
     * Group returned fresh by getLayoutIds. It has code members codea to codez and codeA to codeT,
     * of which only codee returns normally. It also has layout getters that return 0, and four
     * aliases at the end that forward to two of those getters.
     */
    public class MediaCodes{
    	public int codea() {throw null;}
    	public int codeb() {throw null;}
    	public int codec() {throw null;}
    	public int coded() {throw null;}
    	/**
    	 * Returns -1 instead of throwing, the only code member of MediaCodes that completes
    	 * normally. codea to coded before it and codef onward all raise a NullPointerException.
    	 */
    	public int codee() {return -1;}
    	public int codef() {throw null;}
    	public int codeg() {throw null;}
    	public int codeh() {throw null;}
    	public int codei() {throw null;}
    	public int codej() {throw null;}
    	public int codek() {throw null;}
    	public int codel() {throw null;}
    	public int codem() {throw null;}
    	public int coden() {throw null;}
    	public int codeo() {throw null;}
    	public int codep() {throw null;}
    	public int codeq() {throw null;}
    	public int coder() {throw null;}
    	public int codes() {throw null;}
    	public int codet() {throw null;}
    	public int codeu() {throw null;}
    	public int codev() {throw null;}
    	public int codew() {throw null;}
    	public int codex() {throw null;}
    	public int codey() {throw null;}
    	public int codez() {throw null;}
    	/**
    	 * The uppercase run here stops at codeT, so unlike the lowercase run above it has no
    	 * members for U to Z. Each uppercase member throws when called.
    	 */
    	public int codeA() {throw null;}
    	public int codeB() {throw null;}
    	public int codeC() {throw null;}
    	public int codeD() {throw null;}
    	public int codeE() {throw null;}
    	public int codeF() {throw null;}
    	public int codeG() {throw null;}
    	public int codeH() {throw null;}
    	public int codeI() {throw null;}
    	public int codeJ() {throw null;}
    	public int codeK() {throw null;}
    	public int codeL() {throw null;}
    	public int codeM() {throw null;}
    	public int codeN() {throw null;}
    	public int codeO() {throw null;}
    	public int codeP() {throw null;}
    	public int codeQ() {throw null;}
    	public int codeR() {throw null;}
    	public int codeS() {throw null;}
    	public int codeT() {throw null;}
    

    	/**
    	 * Layout getters begin; each returns 0 and none forwards, except for the four aliases at
    	 * the end of the group. Overriding one of the two terminate-button getters also changes
    	 * the two aliases that read it.
    	 */
    	public int getCom0504Item() { return 0; }
    	public int getCom9902Passwd() { return 0; }
    	public int getComContact() { return 0; }
    	public int getCustomIncomingNotification() { return 0; }
    	public int getExplainPermission() { return 0; }
    	public int getNetworkMonitor() { return 0; }
    	public int getPreferenceWidgetRadiobutton() { return 0; }
    	public int getPrivacyPolicy() { return 0; }
    	public int getCom0107() { return 0; }
    	public int getCom0107Item() { return 0; }
    	public int getSubCom0402ItemA() { return 0; }
    	public int getSubCom0402ItemB() { return 0; }
    	public int getSubCom0407Item() { return 0; }
    	public int getSubSp11Item() { return 0; }
    	public int getSubSp31Item() { return 0; }
    	public int getSubSp31List() { return 0; }
    	public int getSubSp32Item() { return 0; }
    	public int getSubSp50Dealsdialog() { return 0; }
    	public int getSubSp50SlideTerminateBtn() { return 0; }
    	public int getSubSp50TerminateBtn() { return 0; }
    	public int getActCom0102() { return 0; }
    	public int getDSp01TabContacts() { return 0; }
    	public int getActSp01Container() { return 0; }
    	public int getDSp01TabKeypad() { return 0; }
    	public int getDSp01TabHistory() { return 0; }
    	public int getDSp01TabSettings() { return 0; }
    	public int getActSp11() { return 0; }
    	public int getActSp11ContactNoPermission() { return 0; }
    	public int getActSp21() { return 0; }
    	public int getActSp31() { return 0; }
    	public int getActSp32() { return 0; }
    	public int getActSp50() { return 0; }
    	public int getCodecselectionPreferenceList() { return 0; }
    	public int getCom0303() { return 0; }
    	public int getCom0303Item() { return 0; }
    	public int getCom0402() { return 0; }
    	public int getCom0404() { return 0; }
    	public int getCom0404Item() { return 0; }
    	public int getCom0407() { return 0; }
    	public int getCom0415() { return 0; }
    	public int getCom0418() { return 0; }
    	public int getCom0419() { return 0; }
    	public int getCom0501() { return 0; }
    	public int getCom0501Item() { return 0; }
    	public int getCom0504() { return 0; }
    	public int getDSp01TabFavorites() { return 0; }
    	public int getPreferenceMaterial() { return 0; }
    	public int getCostSaving() { return 0; }
    	public int getRemoteControlMain() { return 0; }
    	/**
    	 * Forwards to getSubSp50SlideTerminateBtn, so it gives 0 in the base class. If a subclass
    	 * makes that getter return 12, this method returns 12 too. getSlideEndCallLayout reads the
    	 * same target, so the two always match unless one of them is itself overridden.
    	 */
    	public int getAccessibleLayoutId() { return getSubSp50SlideTerminateBtn(); }
    	/**
    	 * Forwards to getSubSp50TerminateBtn, the same target as getEndCallLayout below.
    	 * Overriding getSubSp50TerminateBtn moves both names at once, while overriding this method
    	 * alone lets them differ.
    	 */
    	public int getDefaultLayoutId() { return getSubSp50TerminateBtn(); }
    	/**
    	 * Same target as getAccessibleLayoutId, so the two names give one value. A caller choosing
    	 * between the slide and plain layouts by calling this method or getEndCallLayout gets 0
    	 * from both in the base class.
    	 */
    	public int getSlideEndCallLayout() { return getSubSp50SlideTerminateBtn(); }
    	/**
    	 * Reads getSubSp50TerminateBtn through a virtual call. In the base class it yields 0, and
    	 * with a subclass that overrides the target it yields that override's value.
    	 */
    	public int getEndCallLayout() { return getSubSp50TerminateBtn(); }
    }
    
    /**
     * Return type is SessionCodes, but the body runs throw null and raises a NullPointerException.
     * getViewIds is what actually creates a SessionCodes, with new on each call.
     */
    public SessionCodes sessionCodes(){ throw null; };

    /**
     * Group returned fresh by getViewIds. The first block walks the letters in order: lowercase
     * bare, uppercase bare, then uppercase with suffixes 0 to 2, or 0 to 3 for A and B. The second
     * block gives lowercase letters suffixes 0 to 3. Apart from codeI2, every code member here
     * throws, and the view getters after them return 0.
     */
    public class SessionCodes{

    	public int codea() {throw null;}
    	public int codeA() {throw null;}
    	public int codeA0() {throw null;}
    	public int codeA1() {throw null;}
    	public int codeA2() {throw null;}
    	public int codeA3() {throw null;}
    	public int codeb() {throw null;}
    	public int codeB() {throw null;}
    	public int codeB0() {throw null;}
    	public int codeB1() {throw null;}
    	public int codeB2() {throw null;}
    	public int codeB3() {throw null;}
    	public int codec() {throw null;}
    	public int codeC() {throw null;}
    	public int codeC0() {throw null;}
    	public int codeC1() {throw null;}
    	public int codeC2() {throw null;}
    	public int coded() {throw null;}
    	public int codeD() {throw null;}
    	public int codeD0() {throw null;}
    	public int codeD1() {throw null;}
    	public int codeD2() {throw null;}
    	public int codee() {throw null;}
    	public int codeE() {throw null;}
    	public int codeE0() {throw null;}
    	public int codeE1() {throw null;}
    	public int codeE2() {throw null;}
    	public int codef() {throw null;}
    	public int codeF() {throw null;}
    	public int codeF0() {throw null;}
    	public int codeF1() {throw null;}
    	public int codeF2() {throw null;}
    	public int codeg() {throw null;}
    	public int codeG() {throw null;}
    	public int codeG0() {throw null;}
    	public int codeG1() {throw null;}
    	public int codeG2() {throw null;}
    	public int codeh() {throw null;}
    	public int codeH() {throw null;}
    	public int codeH0() {throw null;}
    	public int codeH1() {throw null;}
    	public int codeH2() {throw null;}
    	public int codei() {throw null;}
    	public int codeI() {throw null;}
    	public int codeI0() {throw null;}
    	public int codeI1() {throw null;}
    	/**
    	 * Returns -1 while codeI0, codeI1 and every other code member of SessionCodes throw. It is
    	 * the only member of this group's code blocks that a caller can reach without an
    	 * exception.
    	 */
    	public int codeI2() {return -1;}
    	public int codej() {throw null;}
    	public int codeJ() {throw null;}
    	public int codeJ0() {throw null;}
    	public int codeJ1() {throw null;}
    	public int codeJ2() {throw null;}
    	public int codek() {throw null;}
    	public int codeK() {throw null;}
    	public int codeK0() {throw null;}
    	public int codeK1() {throw null;}
    	public int codeK2() {throw null;}
    	public int codel() {throw null;}
    	public int codeL() {throw null;}
    	public int codeL0() {throw null;}
    	public int codeL1() {throw null;}
    	public int codeL2() {throw null;}
    	public int codem() {throw null;}
    	public int codeM() {throw null;}
    	public int codeM0() {throw null;}
    	public int codeM1() {throw null;}
    	public int codeM2() {throw null;}
    	public int coden() {throw null;}
    	public int codeN() {throw null;}
    	public int codeN0() {throw null;}
    	public int codeN1() {throw null;}
    	public int codeN2() {throw null;}
    	public int codeo() {throw null;}
    	public int codeO() {throw null;}
    	public int codeO0() {throw null;}
    	public int codeO1() {throw null;}
    	public int codeO2() {throw null;}
    	public int codep() {throw null;}
    	public int codeP() {throw null;}
    	public int codeP0() {throw null;}
    	public int codeP1() {throw null;}
    	public int codeP2() {throw null;}
    	public int codeq() {throw null;}
    	public int codeQ() {throw null;}
    	public int codeQ0() {throw null;}
    	public int codeQ1() {throw null;}
    	public int codeQ2() {throw null;}
    	public int coder() {throw null;}
    	public int codeR() {throw null;}
    	public int codeR0() {throw null;}
    	public int codeR1() {throw null;}
    	public int codeR2() {throw null;}
    	public int codes() {throw null;}
    	public int codeS() {throw null;}
    	public int codeS0() {throw null;}
    	public int codeS1() {throw null;}
    	public int codeS2() {throw null;}
    	public int codet() {throw null;}
    	public int codeT() {throw null;}
    	public int codeT0() {throw null;}
    	public int codeT1() {throw null;}
    	public int codeT2() {throw null;}
    	public int codeu() {throw null;}
    	public int codeU() {throw null;}
    	public int codeU0() {throw null;}
    	public int codeU1() {throw null;}
    	public int codeU2() {throw null;}
    	public int codev() {throw null;}
    	public int codeV() {throw null;}
    	public int codeV0() {throw null;}
    	public int codeV1() {throw null;}
    	public int codeV2() {throw null;}
    	public int codew() {throw null;}
    	public int codeW() {throw null;}
    	public int codeW0() {throw null;}
    	public int codeW1() {throw null;}
    	public int codeW2() {throw null;}
    	public int codex() {throw null;}
    	public int codeX() {throw null;}
    	public int codeX0() {throw null;}
    	public int codeX1() {throw null;}
    	public int codeX2() {throw null;}
    	public int codey() {throw null;}
    	public int codeY() {throw null;}
    	public int codeY0() {throw null;}
    	public int codeY1() {throw null;}
    	public int codeY2() {throw null;}
    	public int codez() {throw null;}
    	public int codeZ() {throw null;}
    	public int codeZ0() {throw null;}
    	public int codeZ1() {throw null;}
    	public int codeZ2() {throw null;}
		/**
		 * The second block uses different indentation, but each member still runs throw null.
		 * Every lowercase letter a to z has suffixes 0 to 3 here.
		 */
		public int codea0() {throw null;}
		public int codea1() {throw null;}
		public int codea2() {throw null;}
		public int codea3() {throw null;}
		public int codeb0() {throw null;}
		public int codeb1() {throw null;}
		public int codeb2() {throw null;}
		public int codeb3() {throw null;}
		public int codec0() {throw null;}
		public int codec1() {throw null;}
		public int codec2() {throw null;}
		public int codec3() {throw null;}
		public int coded0() {throw null;}
		public int coded1() {throw null;}
		public int coded2() {throw null;}
		public int coded3() {throw null;}
		public int codee0() {throw null;}
		public int codee1() {throw null;}
		public int codee2() {throw null;}
		public int codee3() {throw null;}
		public int codef0() {throw null;}
		public int codef1() {throw null;}
		public int codef2() {throw null;}
		public int codef3() {throw null;}
		public int codeg0() {throw null;}
		public int codeg1() {throw null;}
		public int codeg2() {throw null;}
		public int codeg3() {throw null;}
		public int codeh0() {throw null;}
		public int codeh1() {throw null;}
		public int codeh2() {throw null;}
		public int codeh3() {throw null;}
		public int codei0() {throw null;}
		public int codei1() {throw null;}
		public int codei2() {throw null;}
		public int codei3() {throw null;}
		public int codej0() {throw null;}
		public int codej1() {throw null;}
		public int codej2() {throw null;}
		public int codej3() {throw null;}
		public int codek0() {throw null;}
		public int codek1() {throw null;}
		public int codek2() {throw null;}
		public int codek3() {throw null;}
		public int codel0() {throw null;}
		public int codel1() {throw null;}
		public int codel2() {throw null;}
		public int codel3() {throw null;}
		public int codem0() {throw null;}
		public int codem1() {throw null;}
		public int codem2() {throw null;}
		public int codem3() {throw null;}
		public int coden0() {throw null;}
		public int coden1() {throw null;}
		public int coden2() {throw null;}
		public int coden3() {throw null;}
		public int codeo0() {throw null;}
		public int codeo1() {throw null;}
		public int codeo2() {throw null;}
		public int codeo3() {throw null;}
		public int codep0() {throw null;}
		public int codep1() {throw null;}
		public int codep2() {throw null;}
		public int codep3() {throw null;}
		public int codeq0() {throw null;}
		public int codeq1() {throw null;}
		public int codeq2() {throw null;}
		public int codeq3() {throw null;}
		public int coder0() {throw null;}
		public int coder1() {throw null;}
		public int coder2() {throw null;}
		public int coder3() {throw null;}
		public int codes0() {throw null;}
		public int codes1() {throw null;}
		public int codes2() {throw null;}
		public int codes3() {throw null;}
		public int codet0() {throw null;}
		public int codet1() {throw null;}
		public int codet2() {throw null;}
		public int codet3() {throw null;}
		public int codeu0() {throw null;}
		public int codeu1() {throw null;}
		public int codeu2() {throw null;}
		public int codeu3() {throw null;}
		public int codev0() {throw null;}
		public int codev1() {throw null;}
		public int codev2() {throw null;}
		public int codev3() {throw null;}
		public int codew0() {throw null;}
		public int codew1() {throw null;}
		public int codew2() {throw null;}
		public int codew3() {throw null;}
		public int codex0() {throw null;}
		public int codex1() {throw null;}
		public int codex2() {throw null;}
		public int codex3() {throw null;}
		public int codey0() {throw null;}
		public int codey1() {throw null;}
		public int codey2() {throw null;}
		public int codey3() {throw null;}
		public int codez0() {throw null;}
		public int codez1() {throw null;}
		public int codez2() {throw null;}
		public int codez3() {throw null;}
    

    	/**
    	 * View getters begin. They are listed out of alphabetical order, and each returns 0
    	 * without reading any other member. A subclass overriding one changes only that name.
    	 */
    	public int getCom0404Contactname() { return 0; }
    	public int getGroupcheckLinearLayout() { return 0; }
    	public int getSp21BtnNumStar() { return 0; }
    	public int getSp50DlgExcludeNotesdeals() { return 0; }
    	public int getSp50ControlAlt2() { return 0; }
    	public int getCom0404Job() { return 0; }
    	public int getGroupcheckPhotoImage() { return 0; }
    	public int getSp21BtnPlus() { return 0; }
    	public int getSp50DlgMonthdealsCase1() { return 0; }
    	public int getCom0404LayoutAddress() { return 0; }
    	public int getGroupcheckTextvContactname() { return 0; }
    	public int getSp21BtnTel() { return 0; }
    	public int getSp50DlgMonthtitleCase1() { return 0; }
    	public int getCom0404LayoutCall() { return 0; }
    	public int getGroupcheckTextvTitlename() { return 0; }
    	public int getSp21Contactname() { return 0; }
    	public int getSp50DlgNote() { return 0; }
    	public int getCom0404LayoutMail() { return 0; }
    	public int getGroupcheckTextvTypestring() { return 0; }
    	public int getSp21DialField() { return 0; }
    	public int getSp50DlgNotesdeals() { return 0; }
    	public int getSp50DlgScrollview() { return 0; }
    	public int getCom0404ListContainer() { return 0; }
    	public int getGroupcolorButtonAfter() { return 0; }
    	public int getCom0404Mail() { return 0; }
    	public int getGroupcolorButtonAfterImage() { return 0; }
    	public int getSp50DlgTalktime() { return 0; }
    	public int getCom0404MailAddress() { return 0; }
    	public int getGroupcolorButtonCancel() { return 0; }
    	public int getSp21LinearNumber() { return 0; }
    	public int getSp50DlgTitleCase1() { return 0; }
    	public int getCom0404Mailto() { return 0; }
    	public int getGroupcolorButtonUpdate() { return 0; }
    	public int getSp21TextCall() { return 0; }
    	public int getSp50DtmfClose() { return 0; }
    	public int getCom0404Map() { return 0; }
    	public int getGroupcolorColorGridView() { return 0; }
    	public int getSp21TextTel() { return 0; }
    	public int getSp50DtmfDial() { return 0; }
    	public int getCom0404Number() { return 0; }
    	public int getGrouplistFreecallIcon() { return 0; }
    	public int getSp31BtnCalllogCalled() { return 0; }
    	/**
    	 * The DTMF key getters for digits 0 to 9, pound and star are separate methods, each
    	 * returning 0. Nothing maps a key character onto them, so a caller picks the method by
    	 * name.
    	 */
    	public int getSp50DtmfNum0() { return 0; }
    	public int getCom0404Phoneticname() { return 0; }
    	public int getGrouplistLinear() { return 0; }
    	public int getSp31BtnCalllogDialed() { return 0; }
    	public int getSp50DtmfNum1() { return 0; }
    	public int getCom0404PhotoImage() { return 0; }
    	public int getGrouplistTextvContactname() { return 0; }
    	public int getSp31Display() { return 0; }
    	public int getSp50DtmfNum2() { return 0; }
    	public int getCom0404PostNumber() { return 0; }
    	public int getGrouplistTextvTitlename() { return 0; }
    	public int getSp31Duration() { return 0; }
    	public int getSp50DtmfNum3() { return 0; }
    	public int getCom0404Star() { return 0; }
    	public int getGrouplistTextvTypestring() { return 0; }
    	public int getSp31Fragment() { return 0; }
    	public int getSp50DtmfNum4() { return 0; }
    	public int getCom0404Street() { return 0; }
    	public int getMonitorProgress() { return 0; }
    	public int getSp31GroupHistory() { return 0; }
    	public int getSp50DtmfNum5() { return 0; }
    	public int getCom0407ListContainer() { return 0; }
    	public int getMonitorState() { return 0; }
    	public int getSp31Icon() { return 0; }
    	public int getSp50DtmfNum6() { return 0; }
    	public int getCom0418ListContainer() { return 0; }
    	public int getNewgroupButtonCancel() { return 0; }
    	public int getSp31LinearPeriod() { return 0; }
    	public int getSp50DtmfNum7() { return 0; }
    	public int getCom0419ButtonCancel() { return 0; }
    	public int getNewgroupButtonCreate() { return 0; }
    	public int getSp31Number() { return 0; }
    	public int getSp50DtmfNum8() { return 0; }
    	public int getCom0419ButtonGroup() { return 0; }
    	public int getNewgroupEditName() { return 0; }
    	public int getSp31PhotoIcon() { return 0; }
    	public int getSp50DtmfNum9() { return 0; }
    	public int getCom0419ButtonUpdate() { return 0; }
    	public int getNotificationMissedCall() { return 0; }
    	public int getSp31Responder() { return 0; }
    	public int getSp50DtmfNumPound() { return 0; }
    	public int getCom0419ListContainer() { return 0; }
    	public int getPreferenceMessage() { return 0; }
    	public int getSp31TextvTitledate() { return 0; }
    	public int getSp50DtmfNumStar() { return 0; }
    	public int getCom0501AdvanceImage() { return 0; }
    	public int getRadiobutton() { return 0; }
    	public int getSp31Time() { return 0; }
    	public int getSp50Duration() { return 0; }
    	public int getCom0501FreecallIcon() { return 0; }
    	public int getCom0107ButtonCancel() { return 0; }
    	public int getSp31Type() { return 0; }
    	public int getSp50DurationLabel() { return 0; }
    	public int getCom0501PhotoImage() { return 0; }
    	public int getCom0107ButtonOk() { return 0; }
    	public int getSp32ButtonCall() { return 0; }
    	public int getSp50Frame() { return 0; }
    	public int getCom0501TextvContactname() { return 0; }
    	public int getCom0107LayoutMedia() { return 0; }
    	public int getSp32ButtonEntry() { return 0; }
    	public int getSp50Function() { return 0; }
    	public int getCodecMsg() { return 0; }
    	public int getCom0501TextvNumber() { return 0; }
    	public int getCom0107ListTone() { return 0; }
    	public int getSp32Calltype() { return 0; }
    	public int getSp50Name() { return 0; }
    	public int getCom0102CompanyName() { return 0; }
    	public int getCom0501TextvTypestring() { return 0; }
    	public int getCom0107TextMedia() { return 0; }
    	public int getSp32Display() { return 0; }
    	public int getCom0102LicenseLink() { return 0; }
    	public int getCom0504BtnCancel() { return 0; }
    	public int getCom0107TextType() { return 0; }
    	public int getSp32Duration() { return 0; }
    	public int getSp50NetworkState() { return 0; }
    	public int getCom0102PrivacyPolicy() { return 0; }
    	public int getCom0504BtnDelete() { return 0; }
    	public int getSp01BtnPopupMenu() { return 0; }
    	public int getSp32IconDuration() { return 0; }
    	public int getSp50Photo() { return 0; }
    	public int getCom0102Txt01() { return 0; }
    	public int getCom0504CheckBox() { return 0; }
    	public int getTabContentPager() { return 0; }
    	public int getSp32IconType() { return 0; }
    	public int getSp50State() { return 0; }
    	public int getCom0102Version() { return 0; }
    	public int getCom0504ListContainer() { return 0; }
    	public int getTabLayout() { return 0; }
    	public int getSp32ItemNumber() { return 0; }
    	public int getSp50TransDisplay() { return 0; }
    	public int getCom0303BtnCancel() { return 0; }
    	public int getCom0504PhotoImage() { return 0; }
    	public int getSp11FreecallIcon() { return 0; }
    	public int getSp32ItemType() { return 0; }
    	public int getSp50TransLayout() { return 0; }
    	public int getCom0303BtnDelete() { return 0; }
    	public int getCom0504TextvContactname() { return 0; }
    	public int getSp11LinearLayout() { return 0; }
    	public int getSp32LinearDuration() { return 0; }
    	public int getSp50TransName() { return 0; }
    	public int getCom0303CheckBox() { return 0; }
    	public int getCom0504TextvNumber() { return 0; }
    	public int getSp11PhotoImage() { return 0; }
    	public int getSp32LinearType() { return 0; }
    	public int getSp50TransPhoto() { return 0; }
    	public int getCom0303Checkall() { return 0; }
    	public int getCom0504TextvTypestring() { return 0; }
    	public int getSp11SearchView() { return 0; }
    	public int getSp32ListContainer() { return 0; }
    	public int getSp51() { return 0; }
    	public int getCom0303Display() { return 0; }
    	public int getCom9902MenuDeleteSettings() { return 0; }
    	public int getSp11TextvContactname() { return 0; }
    	public int getSp32Number() { return 0; }
    	public int getSp51BtnCancel() { return 0; }
    	public int getCom0303Icon() { return 0; }
    	public int getCom9902PasswdCheckbox() { return 0; }
    	public int getSp11TextvTitlename() { return 0; }
    	public int getSp32Photo() { return 0; }
    	public int getSp50Control3() { return 0; }
    	public int getCom0303ListContainer() { return 0; }
    	public int getCom9902PasswdText() { return 0; }
    	public int getSp11TextvTypestring() { return 0; }
    	public int getSp32Responder() { return 0; }
    	public int getSp51LayoutCancel() { return 0; }
    	public int getCom0303Number() { return 0; }
    	public int getContactAll() { return 0; }
    	public int getSp21BtnCall() { return 0; }
    	public int getSp32Time() { return 0; }
    	public int getSp51LayoutCancelSlide() { return 0; }
    	public int getCom0303PhotoIcon() { return 0; }
    	public int getContactContent() { return 0; }
    	public int getSp21BtnDelete() { return 0; }
    	public int getSp50BtnBluetooth() { return 0; }
    	public int getSp51TextvCancel() { return 0; }
    	public int getCom0303Responder() { return 0; }
    	public int getContactFavorite() { return 0; }
    	public int getSp21BtnNum0() { return 0; }
    	public int getSp50BtnHold() { return 0; }
    	public int getSp52() { return 0; }
    	public int getCom0303TextvTitledate() { return 0; }
    	public int getContactGroup() { return 0; }
    	public int getSp21BtnNum1() { return 0; }
    	public int getSp50BtnKeypad() { return 0; }
    	public int getSp52BtnAccept() { return 0; }
    	public int getCom0303Type() { return 0; }
    	public int getContactRadioGroup() { return 0; }
    	public int getSp21BtnNum2() { return 0; }
    	public int getSp50BtnMute() { return 0; }
    	public int getSp52BtnReject() { return 0; }
    	public int getCom0402SearchView() { return 0; }
    	public int getEditgroupButtonCancel() { return 0; }
    	public int getSp21BtnNum3() { return 0; }
    	public int getSp50BtnSpeaker() { return 0; }
    	public int getCom0404Account() { return 0; }
    	public int getEditgroupButtonUpdate() { return 0; }
    	public int getSp21BtnNum4() { return 0; }
    	public int getSp50Display() { return 0; }
    	public int getSp53() { return 0; }
    	public int getCom0404AccountName() { return 0; }
    	public int getEditgroupEditName() { return 0; }
    	public int getSp21BtnNum5() { return 0; }
    	public int getSp50DlgButton() { return 0; }
    	public int getSp53BtnTerminate() { return 0; }
    	public int getCom0404Address() { return 0; }
    	public int getGroupButton() { return 0; }
    	public int getSp21BtnNum6() { return 0; }
    	public int getSp50DlgCallcharge() { return 0; }
    	public int getSp50ControlAlt() { return 0; }
    	public int getCom0404Addressto() { return 0; }
    	public int getGroupButtonColor() { return 0; }
    	public int getSp21BtnNum7() { return 0; }
    	public int getSp50DlgCarrierLayout() { return 0; }
    	public int getSp53LayoutTerminate() { return 0; }
    	public int getCom0404Affiliation() { return 0; }
    	public int getGroupContactlist() { return 0; }
    	public int getSp21BtnNum8() { return 0; }
    	public int getSp50DlgChargeCase1() { return 0; }
    	public int getSp53LayoutTerminateSlide() { return 0; }
    	public int getCom0404Call() { return 0; }
    	public int getGroupList() { return 0; }
    	public int getSp21BtnNum9() { return 0; }
    	public int getSp50DlgDealsCase1() { return 0; }
    	public int getSp53TextvTerminate() { return 0; }
    	public int getCom0404Callto() { return 0; }
    	public int getGroupcheckCheckbox() { return 0; }
    	public int getSp21BtnNumPound() { return 0; }
    	public int getSp50DlgExcludeLayout() { return 0; }
    	/**
    	 * The UnsetView getters return 0 like their neighbours and have no link to the
    	 * SessionCodes code members. They can be overridden one at a time.
    	 */
    	public int getUnsetViewB3() { return 0; }
    	public int getUnsetViewF1() { return 0; }
    	public int getUnsetViewP2() { return 0; }
    	public int getUnsetViewS3() { return 0; }
    	public int getUnsetViewZ3() { return 0; }
    	public int getSp21IconCall() { return 0; }
    	public int getCallTypeIcon() { return 0; }
    	public int getSp50WpbName() { return 0; }
    	public int getSp54Cause() { return 0; }
    	public int getSp54() { return 0; }
    	public int getSp50HiddenDetail() { return 0; }
    	public int getSp50HiddenLabel() { return 0; }
    	public int getSp50HoldIcon() { return 0; }
    	public int getSp50DtmfDigits() { return 0; }
    	public int getSp50DtmfDrawer() { return 0; }
    	public int getSp50DtmfHandle() { return 0; }
    	public int getLabelText() { return 0; }
    	public int getNameText() { return 0; }
    	public int getSp32NumberType() { return 0; }
    	public int getSp32LinearNumberType() { return 0; }
    	public int getPhotoImage() { return 0; }
    	public int getSp21Text0035() { return 0; }
    	public int getSp32ServiceId() { return 0; }
    	public int getServiceName() { return 0; }
    	public int getSubtitleText() { return 0; }
    	public int getSp21LayoutSwitch() { return 0; }
    	public int getSp21BtnVideo() { return 0; }
    	public int getPreferenceDivider() { return 0; }
    	public int getContactHistory() { return 0; }
    	public int getCostSavingCostLl() { return 0; }
    	public int getCostSavingCostOne() { return 0; }
    	public int getCostSavingDismiss() { return 0; }
    	public int getCostSavingEffect() { return 0; }
    	public int getCostSavingPlan() { return 0; }
    	public int getCostSavingSave() { return 0; }
    	public int getCostSavingSaveSv() { return 0; }
    	public int getCostSavingSetting() { return 0; }
    	public int getCostSavingSettingEmpty() { return 0; }
    	public int getCostSavingSuggestion() { return 0; }
    	public int getCostSavingTerm() { return 0; }
    	public int getCostSavingTotalLabel() { return 0; }
    	public int getCostSavingTotalLl() { return 0; }
    	public int getCostSavingTotalSave() { return 0; }
    	public int getRemoteControlStart() { return 0; }
    	/**
    	 * Last getter of SessionCodes; like all the view getters, it returns 0 and forwards to
    	 * nothing.
    	 */
    	public int getRemoteControlStop() { return 0; }
    }
    
    /**
     * Declared to return SessionStateCodes, but the body runs throw null and raises a
     * NullPointerException. None of the getXxxIds methods below has SessionStateCodes as its
     * return type.
     */
    public SessionStateCodes sessionStateCodes(){ throw null; };

    /**
     * Group with code members codeA to codeZ, codea to codez, plus codea0, codeb0 and codec0. Four
     * members, codel, coden, codeo and coder, return -1. Every other member runs throw null, so a
     * caller must know which is which before calling.
     */
    public class SessionStateCodes{
    	public int codeA() {throw null;}
    	public int codeB() {throw null;}
    	public int codeC() {throw null;}
    	public int codeD() {throw null;}
    	public int codeE() {throw null;}
    	public int codeF() {throw null;}
    	public int codeG() {throw null;}
    	public int codeH() {throw null;}
    	public int codeI() {throw null;}
    	public int codeJ() {throw null;}
    	public int codeK() {throw null;}
    	public int codeL() {throw null;}
    	public int codeM() {throw null;}
    	public int codeN() {throw null;}
    	public int codeO() {throw null;}
    	public int codeP() {throw null;}
    	public int codeQ() {throw null;}
    	public int codeR() {throw null;}
    	public int codeS() {throw null;}
    	public int codeT() {throw null;}
    	public int codeU() {throw null;}
    	public int codeV() {throw null;}
    	public int codeW() {throw null;}
    	public int codeX() {throw null;}
    	public int codeY() {throw null;}
    	public int codeZ() {throw null;}
    	public int codea() {throw null;}
    	public int codea0() {throw null;}
    	public int codeb() {throw null;}
    	public int codeb0() {throw null;}
    	public int codec() {throw null;}
    	public int codec0() {throw null;}
    	public int coded() {throw null;}
    	public int codee() {throw null;}
    	public int codef() {throw null;}
    	public int codeg() {throw null;}
    	public int codeh() {throw null;}
    	public int codei() {throw null;}
    	public int codej() {throw null;}
    	public int codek() {throw null;}
    	/**
    	 * Returns -1 while codek before it and codem after it throw. coden, codeo and coder below
    	 * also return -1, and the remaining members of the group all raise a NullPointerException.
    	 */
    	public int codel() {return -1;}
    	public int codem() {throw null;}
    	public int coden() {return -1;}
    	public int codeo() {return -1;}
    	public int codep() {throw null;}
    	public int codeq() {throw null;}
    	public int coder() {return -1;}
    	public int codes() {throw null;}
    	public int codet() {throw null;}
    	public int codeu() {throw null;}
    	public int codev() {throw null;}
    	public int codew() {throw null;}
    	public int codex() {throw null;}
    	public int codey() {throw null;}
    	public int codez() {throw null;}
    }

    /**
     * Return type is CallCallback, but the body runs throw null and raises a NullPointerException.
     * getStyleIds creates a CallCallback with new instead.
     */
    public CallCallback callCallback(){ throw null; };

    /**
     * Group returned fresh by getStyleIds. codea runs throw null, and the two theme getters return
     * 0 with no forwarding between them.
     */
    public class CallCallback{ public int codea(){throw null;}

    	public int getPreferenceThemeAppCompat() { return 0; }
    	public int getSettingsTheme() { return 0; }
    }

    /**
     * The body runs throw null, so a call raises a NullPointerException. No getXxxIds method
     * returns EmptyCodes; getAttrIds returns the separate EmptyHolder type.
     */
    public EmptyCodes emptyCodes(){ throw null; };

    /**
     * Declares no members, so an instance offers only what Object provides. It is a different type
     * from EmptyHolder, and neither can be used in place of the other.
     */
    public class EmptyCodes{}
    
	/**
	 * Declared to return ServiceCodes, but the body runs throw null and raises a
	 * NullPointerException. No other method in this class creates a ServiceCodes.
	 */
	public ServiceCodes serviceCodes() { throw null;}

	/**
	 * Group of code members codea to codez plus codeA. codea to codeu run throw null, while codev
	 * to codez and codeA return -1. A caller can tell the two halves apart only by the letter,
	 * since every signature is the same.
	 */
	public class ServiceCodes {

		public int codea() { throw null; }
		public int codeb() { throw null; }	
		public int codec() { throw null; }
		public int coded() { throw null; }
		public int codee() { throw null; }
		public int codef() { throw null; }		
		public int codeg() { throw null; }
		public int codeh() { throw null; }		
		public int codei() { throw null; }		
		public int codej() { throw null; }		
		public int codek() { throw null; }		
		public int codel() { throw null; }
		public int codem() { throw null; }
		public int coden() { throw null; }		
		public int codeo() { throw null; }
		public int codep() { throw null; }
		public int codeq() { throw null; }
		public int coder() { throw null; }
		public int codes() { throw null; }
		public int codet() { throw null; }
		public int codeu() { throw null; }
		/**
		 * First of the six members that return -1: codev, codew, codex, codey, codez and codeA.
		 * Everything before codev in this group throws a NullPointerException.
		 */
		public int codev() { return -1; }
		public int codew() { return -1; }
		public int codex() { return -1; }
		public int codey() { return -1; }
		public int codez() { return -1; }
		public int codeA() { return -1; }

	}
	

    /**
     * Group accessors that an implementation overrides with its own subclasses. These return
     * groups whose getters give 0 (no resource).
     */
    public ConfigKeys getStringIds() { return new ConfigKeys(); }
    /**
     * Creates a new SessionCodes on each call, so two calls give distinct objects and an identity
     * test between them is false. The new group is bound to this CallServiceApi as its enclosing
     * instance.
     */
    public SessionCodes getViewIds() { return new SessionCodes(); }
    /**
     * Builds a fresh CapabilityCodes. Since every code member of that group throws, the usable
     * results through this object are the color and monitor getters, each 0 unless a subclass
     * overrides them.
     */
    public CapabilityCodes getColorIds() { return new CapabilityCodes(); }
    /**
     * Returns the drawable group, a new CallStateCodes on each call. Its four volume icon methods
     * forward to the mic and speaker getters, so a subclass that overrides those getters also
     * changes the icons.
     */
    public CallStateCodes getDrawableIds() { return new CallStateCodes(); }
    /**
     * Creates a new MediaCodes each time. Callers reading the terminate-button layouts get 0 from
     * all four aliases unless a subclass overrides getSubSp50TerminateBtn or
     * getSubSp50SlideTerminateBtn.
     */
    public MediaCodes getLayoutIds() { return new MediaCodes(); }
    /**
     * Returns a fresh XmlResources whose getters give 0. Its fragment and prefs aliases read those
     * getters, so overriding getPrefCom9906Mobile, for example, changes two aliases at once.
     */
    public XmlResources getXmlIds() { return new XmlResources(); }
    /**
     * Creates a new RegistrationCodes; only its six named getters return values, each 0 in the
     * base class.
     */
    public RegistrationCodes getRawIds() { return new RegistrationCodes(); }
    /**
     * Creates a new MenuResources. The group has one getter, which returns 0 unless a subclass
     * overrides it.
     */
    public MenuResources getMenuIds() { return new MenuResources(); }
    /**
     * Returns a fresh CallOptions. Calling codea on it raises a NullPointerException, while its
     * two getters return 0.
     */
    public CallOptions getDimenIds() { return new CallOptions(); }
    /**
     * Creates a new CallCallback whose theme getters return 0. Its codea member throws, like the
     * throwing accessor callCallback.
     */
    public CallCallback getStyleIds() { return new CallCallback(); }
    /**
     * Creates a new CallListener. tabNames on the result forwards to getSp01CreateTabVals, so both
     * give 0 in the base class and move together under a subclass.
     */
    public CallListener getArrayIds() { return new CallListener(); }
    /**
     * Returns a new EmptyHolder, which has no members, so the result offers only what Object
     * provides.
     */
    public EmptyHolder getAttrIds() { return new EmptyHolder(); }

    /**
     * Attribute ids. No attribute is asked for yet.
     */
    public class EmptyHolder {
    }

    /**
     * Drawable ids, one getter per drawable; 0 when the app gives none.
     */
    public class CallStateCodes {
    	/**
    	 * Drawable getters begin. Each returns 0 and reads nothing, except the four volume icon
    	 * methods at the end of the group, which forward to the mic and speaker getters.
    	 */
    	public int getD6IndexBgSP() { return 0; }
    	public int getD6MenuIconColor() { return 0; }
    	public int getD6MenuIconDelete() { return 0; }
    	public int getD6MenuIconEdit() { return 0; }
    	public int getD6MenuIconGroupPlus() { return 0; }
    	public int getD6MenuIconListPlus() { return 0; }
    	public int getDUserImg() { return 0; }
    	public int getDCallendUserImg() { return 0; }
    	public int getDIcStatNotifyTalking() { return 0; }
    	public int getDIcStatNotifyDeclineg() { return 0; }
    	public int getStatNetworkBad() { return 0; }
    	public int getBtnSelecter() { return 0; }
    	public int getStatKennelDisconnected() { return 0; }
    	public int getConfigMicMax() { return 0; }
    	public int getStatKennelUp() { return 0; }
    	public int getConfigMicMin() { return 0; }
    	public int getStatKennelUpAlt() { return 0; }
    	public int getConfigSpkMax() { return 0; }
    	public int getConfigSpkMin() { return 0; }
    	public int getD4ListLine() { return 0; }
    	public int getD1NumberBg() { return 0; }
    	public int getD1NumberBgG() { return 0; }
    	public int getD22AnswerNNfP() { return 0; }
    	public int getD22DeclineNNfP() { return 0; }
    	public int getD4HistoryIconIncoming() { return 0; }
    	public int getD4HistoryIconMissed() { return 0; }
    	public int getD4HistoryIconMissedW() { return 0; }
    	public int getD4HistoryIconOutgoing() { return 0; }
    	public int getD4HistoryIconReturn() { return 0; }
    	public int getD4TimeIconCallingW() { return 0; }
    	public int getD4TimeIconTalking() { return 0; }
    	public int getD5Costom() { return 0; }
    	public int getD5IconGmail() { return 0; }
    	public int getD5IconMain() { return 0; }
    	public int getD5Other() { return 0; }
    	public int getD5Work() { return 0; }
    	/**
    	 * The UnsetDrawable getters return 0 like their neighbours. Their letter suffixes are only
    	 * part of each name, and no other member reads them.
    	 */
    	public int getUnsetDrawableH() { return 0; }
    	public int getUnsetDrawableI() { return 0; }
    	public int getUnsetDrawableJ() { return 0; }
    	public int getUnsetDrawableK() { return 0; }
    	public int getUnsetDrawableL() { return 0; }
    	public int getUnsetDrawableO() { return 0; }
    	public int getUnsetDrawableP() { return 0; }
    	public int getUnsetDrawableS() { return 0; }
    	public int getUnsetDrawableT() { return 0; }
    	public int getUnsetDrawableU() { return 0; }
    	public int getUnsetDrawableV() { return 0; }
    	public int getUnsetDrawableW() { return 0; }
    	public int getUnsetDrawableX() { return 0; }
    	public int getIcMenuCloseClearCancel() { return 0; }
    	public int getIcMenuPreferences() { return 0; }
    	public int getDSp50MenuBoot() { return 0; }
    	public int getDIcStatNotifyHolding() { return 0; }
    	public int getDSp50HoldOn() { return 0; }
    	public int getDSp50HoldOff() { return 0; }
    	public int getIcNotifyApp() { return 0; }
    	public int getDSp21CallDisabled() { return 0; }
    	public int getDSp21CallEnabled() { return 0; }
    	public int getDSp21SwitchOff() { return 0; }
    	public int getDSp21SwitchOn() { return 0; }
    	public int getDSp01TabKeypadIcon() { return 0; }
    	public int getDSp01TabContactsIcon() { return 0; }
    	public int getDSp01TabHistoryIcon() { return 0; }
    	public int getStatNetworkGood() { return 0; }
    	public int getReceiveGroupCall() { return 0; }
    	/**
    	 * Forwards to getConfigMicMin, so both names give one value: 0 in the base class, or for
    	 * example 5 if a subclass makes getConfigMicMin return 5.
    	 */
    	public int sendVolumeDownIcon() { return getConfigMicMin(); }
    	/**
    	 * Reads getConfigSpkMin, the speaker counterpart of the previous alias. Overriding
    	 * getConfigSpkMin changes this icon, and overriding getConfigMicMin does not.
    	 */
    	public int receiveVolumeDownIcon() { return getConfigSpkMin(); }
    	/**
    	 * Forwards to getConfigMicMax. Paired with sendVolumeDownIcon, it lets a subclass set both
    	 * send icons by overriding only the two mic getters.
    	 */
    	public int sendVolumeUpIcon() { return getConfigMicMax(); }
    	/**
    	 * Reads getConfigSpkMax, so the receive icons come from the speaker getters and the send
    	 * icons from the mic getters. Crossing the two pairs would swap which control shows which
    	 * icon.
    	 */
    	public int receiveVolumeUpIcon() { return getConfigSpkMax(); }
    }

    /**
     * Menu resource ids; 0 when the app gives none.
     */
    public class MenuResources {
    	/**
    	 * Sole member of MenuResources; it returns 0 and nothing in the shown groups forwards to
    	 * it.
    	 */
    	public int getMenuCom9902() { return 0; }
    }

    /**
     * Preference screen (xml) resource ids; 0 when the app gives none.
     */
    public class XmlResources {
    	/**
    	 * Preference screen getters begin; each returns 0. Several aliases at the end of the group
    	 * read getPrefCom0104, getPrefCom9906Mobile, getPrefCom9906Wifi, getPrefCom9909 and
    	 * getPrefCom9916, so overriding those getters also changes the aliases.
    	 */
    	public int getPrefCom0101() { return 0; }
    	public int getPrefCom0103() { return 0; }
    	public int getPrefCom0104() { return 0; }
    	public int getPrefCom9902() { return 0; }
    	public int getPrefCom9902s() { return 0; }
    	public int getPrefCom9903() { return 0; }
    	public int getPrefCom9904() { return 0; }
    	public int getPrefCom9905() { return 0; }
    	public int getPrefCom9906() { return 0; }
    	public int getPrefCom9906Mobile() { return 0; }
    	public int getPrefCom9906Wifi() { return 0; }
    	public int getPrefCom9909() { return 0; }
    	public int getPrefCom9916() { return 0; }
    	public int getPrefCom9917() { return 0; }
    	public int getPrefCom9922() { return 0; }
    	public int getPrefCom9924() { return 0; }
    	public int getPrefCom9925() { return 0; }
    	public int getPrefCom9926() { return 0; }
    	public int getPrefNetworkMonitor() { return 0; }
    	public int getPrefNetworkMonitorDebug() { return 0; }
    	public int getPrefCom0106() { return 0; }
    	public int getPrefControlPlane() { return 0; }
    	public int getPrefUserPlane() { return 0; }
    	public int getPrefCallSetting() { return 0; }
    	/**
    	 * Forwards to getPrefCom9906Mobile, as getCodecMobilePrefsResId does below. Overriding the
    	 * target to return 30 makes both aliases return 30, while overriding one alias lets the
    	 * two disagree.
    	 */
    	public int mobileCodecFragment() { return getPrefCom9906Mobile(); }
    	/**
    	 * Reads getPrefCom9906Wifi, the same target as getCodecWifiPrefsResId, so the two wifi
    	 * names give one value unless one is overridden by itself.
    	 */
    	public int wifiCodecFragment() { return getPrefCom9906Wifi(); }
    	/**
    	 * Forwards to getPrefCom9909 and is the only alias of that getter. A subclass can change
    	 * it by overriding either name.
    	 */
    	public int callAudioFragment() { return getPrefCom9909(); }
    	/**
    	 * Forwards to getPrefCom9916, the only alias of that getter. It gives 0 in the base class.
    	 */
    	public int networkProfileFragment() { return getPrefCom9916(); }
    	/**
    	 * Second alias of getPrefCom9906Mobile, alongside mobileCodecFragment. The two share one
    	 * source of truth as long as only the target getter is overridden.
    	 */
    	public int getCodecMobilePrefsResId() { return getPrefCom9906Mobile(); }
    	/**
    	 * Second alias of getPrefCom9906Wifi, alongside wifiCodecFragment. A subclass that
    	 * overrides getPrefCom9906Wifi moves both at once.
    	 */
    	public int getCodecWifiPrefsResId() { return getPrefCom9906Wifi(); }
    	/**
    	 * Forwards to getPrefCom0104, so it gives 0 in the base class. It is the only alias in
    	 * XmlResources for that getter.
    	 */
    	public int masterVolumeSettings() { return getPrefCom0104(); }
    }

    /**
     * Base of ConfigKeys: the string ids that CallbackBridge.strings hands out under caller names.
     */
    public class StringResources {
    	/**
    	 * String getters begin; each returns 0. The aliases below read these through virtual
    	 * calls, so a ConfigKeys subclass that overrides a getter here also changes every alias
    	 * that reads it.
    	 */
    	public int getCom0104DefaultGain() { return 0; }
    	public int getCom0104GainMax() { return 0; }
    	public int getCom0104GainMin() { return 0; }
    	public int getCom0104ReceiveGain() { return 0; }
    	public int getCom0104SendGain() { return 0; }
    	public int getCommonCancel() { return 0; }
    	public int getCommonNo() { return 0; }
    	public int getCommonOk() { return 0; }
    	public int getCommonWebViewDisabled() { return 0; }
    	public int getCommonYes() { return 0; }
    	public int getDefvalMailAddr() { return 0; }
    	public int getDefvalMailZipPasswd() { return 0; }
    	public int getDefvalWebProfit() { return 0; }
    	public int getMonitorInfoMessage() { return 0; }
    	public int getWebProfitTitle() { return 0; }
    	/**
    	 * Forwards to getCom0104SendGain. receiveGainTitle reads the receive getter, so each gain
    	 * title follows its own source.
    	 */
    	public int sendGainTitle() { return getCom0104SendGain(); }
    	public int receiveGainTitle() { return getCom0104ReceiveGain(); }
    	/**
    	 * Reads getCommonCancel, the only alias of that getter. Overriding getCommonCancel to
    	 * return 9 makes cancelLabel return 9 too.
    	 */
    	public int cancelLabel() { return getCommonCancel(); }
    	/**
    	 * Forwards to getDefvalMailAddr, and defaultMailPassword below forwards to
    	 * getDefvalMailZipPasswd. Each pair can be overridden through either name.
    	 */
    	public int defaultMailAddress() { return getDefvalMailAddr(); }
    	public int defaultMailPassword() { return getDefvalMailZipPasswd(); }
    	/**
    	 * Reads getCom0104DefaultGain. maxGainValue and minGainValue below read the max and min
    	 * getters, so the three gain values come from three separate getters.
    	 */
    	public int gainDefaultFormat() { return getCom0104DefaultGain(); }
    	/**
    	 * One of three aliases of getCommonOk, together with getPositiveButtonLabel and okLabel.
    	 * If a subclass makes getCommonOk return 3, all three return 3, while overriding one alias
    	 * alone makes it differ from the other two.
    	 */
    	public int getOkButtonLabel() { return getCommonOk(); }
    	public int getPositiveButtonLabel() { return getCommonOk(); }
    	/**
    	 * Forwards to getCommonWebViewDisabled and gives 0 in the base class. It is the only alias
    	 * of that getter.
    	 */
    	public int getWebViewDisabledMessage() { return getCommonWebViewDisabled(); }
    	public int maxGainValue() { return getCom0104GainMax(); }
    	public int minGainValue() { return getCom0104GainMin(); }
    	/**
    	 * Reads getMonitorInfoMessage. Overriding that getter in a ConfigKeys subclass changes
    	 * this value for callers holding the getStringIds object.
    	 */
    	public int monitoringInfoMessage() { return getMonitorInfoMessage(); }
    	/**
    	 * noLabel and yesLabel read getCommonNo and getCommonYes, and okLabel joins the
    	 * getCommonOk aliases above. Swapping two of these targets would swap the labels for every
    	 * caller.
    	 */
    	public int noLabel() { return getCommonNo(); }
    	public int okLabel() { return getCommonOk(); }
    	public int yesLabel() { return getCommonYes(); }
    	/**
    	 * Forwards to getDefvalWebProfit, while dealsTitleId reads getWebProfitTitle. Both give 0
    	 * in the base class and change only through their own target getters or direct overrides.
    	 */
    	public int dealsUrlId() { return getDefvalWebProfit(); }
    	public int dealsTitleId() { return getWebProfitTitle(); }
    }
}

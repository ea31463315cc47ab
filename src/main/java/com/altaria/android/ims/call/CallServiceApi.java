package com.altaria.android.ims.call;

/**
 * Groups of integer codes, each group returned by its own accessor.
 */
public class CallServiceApi {
	
	/**
	 * Holds no state, so any instance will do. Its only role is as the enclosing object the inner
	 * classes require, as in api.new CallOptions().
	 */
	public CallServiceApi(){
		
	}

    /**
     * "throw null" raises NullPointerException, so this accessor throws on every call and never
     * returns. The accessors below follow the same pattern.
     */
    public CallOptions callOptions(){ throw null; };

    /**
     * Non-static inner class, so each instance keeps a reference to the CallServiceApi it was
     * created from. codea throws NullPointerException.
     */
    public class CallOptions{ public int codea(){ throw null;} };

    
    /**
     * Throws NullPointerException on every call and never returns a CallListener.
     */
    public CallListener callListener(){ throw null; };

    /**
     * Non-static inner class. Both accessors throw NullPointerException.
     */
    public class CallListener{ 
        public int codea(){ throw null;}
        public int codeb(){ throw null;}
    };

    /**
     * Throws NullPointerException on every call and never returns a CapabilityCodes.
     */
    public CapabilityCodes capabilityCodes(){ throw null; };

    /**
     * Every accessor in this class throws NullPointerException, so none yields a code. Names such
     * as codeA and codea, or codeA0 and codea0, differ only by case and are separate methods.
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
		public int codeJ() {
			throw null;
		}
		public int codeJ0() {
			throw null;
		}
		public int codeJ1() {
			throw null;
		}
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
    }
    
    /**
     * Throws NullPointerException on every call and never returns a RegistrationCodes.
     */
    public RegistrationCodes registrationCodes(){ throw null; };

    /**
     * All six accessors throw NullPointerException.
     */
    public class RegistrationCodes{
    	public int codea(){throw null;}
    	public int codeb(){throw null;}
    	public int codec(){throw null;}
    	public int coded(){throw null;}
    	public int codee(){throw null;}
    	public int codef(){throw null;}
    }
    
    /**
     * Throws NullPointerException on every call and never returns a ConfigKeys.
     */
    public ConfigKeys configKeys(){ throw null; };

    /**
     * Only codeKb, codeMc through codeZc, codead, codebd, codecd, codefb and codeo2 return here,
     * and each gives -1, so all of them compare equal. Every other accessor throws
     * NullPointerException.
     */
    public class ConfigKeys{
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
    	 * codeKb returns -1 while codeKa and codeKc throw. In this row the value sits on the b
    	 * slot rather than the c slot.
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
    	/**
    	 * codeLc throws, unlike the c accessor of every following uppercase row.
    	 */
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
    	 * From codeMc through codeZc the last accessor of each row returns -1 and its neighbours
    	 * throw.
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
    	 * codead, codebd and codecd return -1, and codedd throws. The lowercase rows do not follow
    	 * the uppercase c-slot layout.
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
    	 * codefb is the only accessor in the f row that returns, giving -1. codefc and codefd
    	 * throw.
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
    	 * codeo2 returns -1, and the rest of the o row throws.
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
    	public int codezc(){throw null;}
    	
    }

    /**
     * Throws NullPointerException on every call and never returns an ErrorCodes.
     */
    public ErrorCodes errorCodes(){ throw null; };

    /**
     * Its single accessor throws NullPointerException.
     */
    public class ErrorCodes{ public int codea(){throw null;}}
    
    /**
     * Throws NullPointerException on every call and never returns a MediaCodes.
     */
    public MediaCodes mediaCodes(){ throw null; };

    /**
     * Non-static inner class, tied to the CallServiceApi it is created from. Apart from codee each
     * accessor throws.
     */
    public class MediaCodes{
    	public int codea() {throw null;}
    	public int codeb() {throw null;}
    	public int codec() {throw null;}
    	public int coded() {throw null;}
    	/**
    	 * codee returns -1. Every other accessor in this class throws NullPointerException.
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
    }
    
    /**
     * Throws NullPointerException on every call and never returns a SessionCodes.
     */
    public SessionCodes sessionCodes(){ throw null; };

    /**
     * Names here differ only by letter case in places, such as codea and codeA or codee and codeE.
     * Java keeps them as separate methods, so one must not be swapped for the other. Apart from
     * codeI2 every accessor throws NullPointerException.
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
    	 * codeI2 is the only accessor in this class that returns, and it gives -1.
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
    }
    
    /**
     * Throws NullPointerException on every call and never returns a SessionStateCodes.
     */
    public SessionStateCodes sessionStateCodes(){ throw null; };

    /**
     * Only codel, coden, codeo and coder return, all with -1. Every other accessor throws
     * NullPointerException.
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
    	 * codel, coden, codeo and coder each return -1, so a state tested against any one of them
    	 * also matches the other three.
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
     * Throws NullPointerException on every call and never returns a CallCallback.
     */
    public CallCallback callCallback(){ throw null; };

    /**
     * Its single accessor throws NullPointerException.
     */
    public class CallCallback{ public int codea(){throw null;}}

    /**
     * Throws NullPointerException on every call, so no EmptyCodes is obtained through it.
     */
    public EmptyCodes emptyCodes(){ throw null; };

    /**
     * Declares no members. An instance holds nothing but its implicit reference to the enclosing
     * CallServiceApi.
     */
    public class EmptyCodes{}
    
	/**
	 * Throws NullPointerException on every call and never returns a ServiceCodes.
	 */
	public ServiceCodes serviceCodes() { throw null;}

	/**
	 * Non-static inner class, so an instance needs an enclosing CallServiceApi and is created as
	 * api.new ServiceCodes(), because serviceCodes() never returns one. Its codes come from method
	 * calls, not compile-time constants, so they cannot serve as case labels in a switch and must
	 * be compared with if/else.
	 */
	public class ServiceCodes {

		/**
		 * codea through codeu throw NullPointerException on every call. Only codev onward yield a
		 * value.
		 */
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
		 * codev through codeA all return -1, so the six results are equal. A caller cannot tell
		 * which of them it got from the value alone and has to rely on which method it called.
		 */
		public int codev() { return -1; }
		public int codew() { return -1; }
		public int codex() { return -1; }
		public int codey() { return -1; }
		public int codez() { return -1; }
		public int codeA() { return -1; }

	}
	
}

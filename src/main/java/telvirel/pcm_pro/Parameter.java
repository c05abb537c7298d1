/*
 * Holds the program's shared state as public static fields with no instances: connection settings
 * and flags, the 512-int buffer0 that Packet_Get fills from each received reply, and named UPS
 * status fields. Every thread reads and writes the same values directly.
 */
package telvirel.pcm_pro;

public class Parameter {

	public static String Ip_st;
	/**
	 * Loop condition of the Packet_Get receive thread; setting it false stops that loop only after
	 * the next datagram arrives.
	 */
	public static boolean net_run = true;
	/**
	 * Decoded reply data by fixed slot; in mode 2 Packet_Get puts P, C, M, R and 1 in slots 0 to 4
	 * and keeps status flags in slots 18, 19, 22 and 23.
	 */
	public static int[] buffer0 = new int[512];
	public static int config_ups_radioINT;
	public static int config_test_radioINT;
	public static int config_pro_radioINT;
	public static boolean ups_onBO;
	public static boolean ups_offBO;
	public static boolean ups_rebootBO;
	public static boolean netBO;
	/**
	 * Selects how Packet_Get treats replies: 1 copies them by length, 2 probes the device type and
	 * parses SNMP replies; with any other value the payload is ignored.
	 */
	public static int config_connect_radioINT;
	/**
	 * Device type found by Packet_Get: 1 from a 30-byte mode-1 reply, 2 from a 48-byte probe
	 * answer, 3 from any other probe answer; Snmp_Connect reads status codes differently for 2 and
	 * 3.
	 */
	public static int connect_devic;
	public static 	int frag_status;
	//No.	Name	Description
	//1		Ups_output_power_status		Ups output power status. 1 : ON, 0 : OFF
	//3		Ups_Load	Load of UPS (%)
	//2		Ups_Temperature	Ups Temperature
	//4		Input_Voltage		Input Voltage (V)
	//5		Output_Voltage	Output Voltage (V)
	//6		Battery_Backup_Time	Battery backup time (in Minute) (Please be noted 65535 = No Time)
	//7		Battery_Capacity	Battery capacity (%)
	//8		Battery_Voltage	Battery voltage (V)
	//9		Test_Count_Down		Test count down time (in Minute)
	//10	Ups_Fail_Status		UPS Fail Status,1:Off, 0:On (Please be noted 0XFF means No UPS)
	//11	Power_Status		Power failure status, 1:On, 0:Off (Please be noted 0XFF means No UPS)
	//12	Ups_Bypass_Status	UPS Bypass Status,1:On,0:Off (Please be noted 0XFF means No UPS)
	//13	Ups_Overload_Status		UPS Overload status,1:On, 0:Off (Please be noted 0XFF means No UPS)
	//14	Ups_Buck_Status		UPS buck mode, ON=1, OFF=0 (Please be noted 0XFF means No UPS)
	//15	Ups_Boost_Status	UPS boost mode, ON=1, OFF=0 (Please be noted 0XFF means No UPS)
	//16	Battery_Test_Status		After test status, the bad condition status would be recorded, 0:good, 1:bad, 0XFF:no status (Please be noted 0XFF means No UPS)
	//17	Battery_Fail_Status		Battery Fail Status, 1:On, 0:Off (Please be noted 0XFF means No UPS)
	//18	Battery_Low_Status	Battery Low status, 1:On, 0:Off (Please be noted 0XFF means No UPS)
	//19		Pro_shutdown	client/server shutdown cmd variable 1: cmd, 0: default
	//20		Pro_reboot		client/server reboot cmd variable 1: cmd, 0: default
	//21		Pro_hibernate		client/server hibernate cmd variable 1: cmd, 0: default
	//22		Pro_upsreboot		client/server UPS reboot cmd variable 1: cmd, 0: default

	//23		Outlet1_status		client/server Outlet1 status
	//24		Outlet1_ups			client/server Outlet1 status , ups on
	//25		Outlet2_status		client/server Outlet2 status
	//26		Outlet2_ups			client/server Outlet2 status, ups on

	//27		Ups_Disconnect_Status			client/server UPS communication status. 1 : disconnect, 0 : connect(normal)
	//28		Network_Status_1			client/server Network status. 1 : disconnect, 0 : connect(normal)
	public static 	int Ups_output_power_status	;
	public static 	int Ups_Load	;
	public static 	int Ups_Temperature	;
	/**
	 * Packet_Get compares this with 20 before raising buffer0[18] for device type 3.
	 */
	public static 	int Input_Voltage	;
	public static 	int Output_Voltage	;
	public static 	int Battery_Backup_Time	;
	public static 	int Battery_Capacity	;
	public static 	int Battery_Voltage	;
	public static 	int Test_Count_Down	;
	public static 	int Ups_Fail_Status	;
	public static 	int Power_Status	;
	public static 	int Ups_Bypass_Status;
	public static 	int Ups_Overload_Status;
	public static 	int Ups_Buck_Status;
	public static 	int Ups_Boost_Status;
	public static 	int Battery_Test_Status	;
	public static 	int Battery_Fail_Status;
	public static 	int Battery_Low_Status;
	public static 	int Pro_shutdown;
	public static 	int Pro_reboot;
	public static 	int Pro_hibernate;
	public static 	int Pro_upsreboot;
	public static 	int outlet1_status;
	public static 	int outlet2_status;
	public static 	int Ups_Disconnect_Status;
	public static 	int Network_Status_1;
	public static int connect_status;

	/**
	 * When true, Packet_Get clears it on the second datagram it receives and then sets
	 * ConfigFragment.switch_connectBO.
	 */
	public static boolean config_connect_change;
}

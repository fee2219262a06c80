/*
 * Serves HTTP on a free loopback port once start is called: paths under /img/ return PNG files
 * from the img folder, and any other path takes its last segment as the method name and the posted
 * JSON (an empty body counts as an empty object) as the request. Every request must repeat each
 * credentials field of sale-data.json with an equal value, or it gets an Error object instead of
 * an answer. Flight search resolves codes to airports and builds direct or one-stop itineraries,
 * where a connection needs 60 minutes and arrival times shift by the two airports' tz difference.
 * It gives the domestic result form only when every airport is in domesticCountry and the
 * international form with passenger-weighted prices otherwise, and it gives no result set when any
 * direction has no flights. Tour and offer dates count from today, and offers reuse the tour
 * selection and itinerary search to fill in their cheapest price.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the agency's sale service and its offers service, which cannot be had here. It
 * speaks their JSON protocol on a free port of this machine and computes each answer from the
 * request and its data file, stubs/sale-data.json; it also serves the placeholder images in
 * stubs/img. The system property stubs.version sets the version the login answers (default 1.0).
 */
public class SaleServer {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	static final DateTimeFormatter TOUR_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	static final DateTimeFormatter SHOWN_DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	static final Locale TURKISH = new Locale("tr");

	final File dir;
	final JsonObject data;
	final HttpServer server;
	final AtomicInteger searchCount = new AtomicInteger();

	public SaleServer(File dir) throws IOException {
		this.dir = dir;
		data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "sale-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base address of both services, to which the app appends the method name. */
	public String serviceUrl() {
		return base() + "PSSaleWebService/SaleSystem.asmx/";
	}

	String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		String type = "application/json";
		int status = 200;
		if (path.startsWith("/img/")) {
			File image = new File(new File(dir, "img"), name);
			status = image.isFile() ? 200 : 404;
			body = status == 200 ? Files.readAllBytes(image.toPath()) : new byte[0];
			type = "image/png";
		} else {
			JsonObject request = new JsonObject();
			byte[] posted = exchange.getRequestBody().readAllBytes();
			if (posted.length > 0) {
				request = JsonParser.parseString(new String(posted, StandardCharsets.UTF_8)).getAsJsonObject();
			}
			body = new Gson().toJson(answer(name, request)).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	JsonObject answer(String method, JsonObject request) {
		JsonObject credentials = data.getAsJsonObject("credentials");
		for (String key : credentials.keySet()) {
			if (!credentials.get(key).equals(request.get(key))) {
				return error("1001", "Kullanıcı bilgileri hatalı.");
			}
		}
		switch (method) {
		case "LoginWSJSON": return login();
		case "GetAirportListJSON": return airports(request.get("SearchCriteria").getAsString());
		case "SearchFlightJSON": return flights(request.getAsJsonObject("SearchCriteria"));
		case "GetTourCompletionListJson": return tourCompletion(request.get("Prefix").getAsString());
		case "SearchTourPackageJson": return tours(request.getAsJsonObject("searchCriteria"));
		case "SearchTourPackageMobileLastMinuteJSon": return offers();
		default: return error("404", "Bilinmeyen servis: " + method);
		}
	}

	static JsonObject error(String number, String description) {
		JsonObject error = new JsonObject();
		error.addProperty("ErrorNumber", number);
		error.addProperty("ErrorDescription", description);
		JsonObject result = new JsonObject();
		result.add("Error", error);
		return result;
	}

	static String fold(String text) {
		return text.toLowerCase(TURKISH).replace('ı', 'i').replace('ş', 's').replace('ğ', 'g')
				.replace('ü', 'u').replace('ö', 'o').replace('ç', 'c');
	}

	static boolean matches(String prefix, String... texts) {
		for (String text : texts) {
			for (String word : fold(text).split("[ ,-]+")) {
				if (word.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	static String text(JsonObject object, String key) {
		return object.get(key).getAsString();
	}

	JsonObject find(String listName, String key, String value) {
		for (JsonElement element : list(listName)) {
			if (text(element.getAsJsonObject(), key).equals(value)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- login ----

	JsonObject login() {
		JsonObject detail = new JsonObject();
		JsonArray passengers = new JsonArray();
		for (JsonElement element : list("passengerTypes")) {
			JsonObject type = element.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.addProperty("PassengerTypeID", text(type, "id"));
			out.addProperty("PassengerType", text(type, "name"));
			out.addProperty("PassengerAgeDetail", text(type, "age"));
			out.addProperty("PassengerCount", type.get("max").getAsInt());
			out.addProperty("DefaultValue", type.get("default").getAsInt());
			passengers.add(out);
		}
		detail.add("FlightPassengerType", passengers);
		JsonArray classes = new JsonArray();
		for (JsonElement element : list("classTypes")) {
			classes.add(classType(element.getAsJsonObject()));
		}
		detail.add("FlightClassType", classes);
		detail.add("DefaultFlightClassType", classType(find("classTypes", "code", text(data, "defaultClass"))));
		JsonObject globals = new JsonObject();
		globals.addProperty("DomesticImageFolder", base() + "img/airlines/domestic/");
		globals.addProperty("InternationalImageFolder", base() + "img/airlines/international/");
		globals.addProperty("InternationalImageExtension", ".png");
		globals.addProperty("B2CURL", base());
		globals.addProperty("B2CVirtualDir", "MobileWeb/");
		detail.add("FlightGlobalParamater", globals);
		JsonObject result = new JsonObject();
		result.addProperty("SessionID", UUID.randomUUID().toString().replace("-", ""));
		result.addProperty("Version", System.getProperty("stubs.version", "1.0"));
		result.addProperty("ProcessTimeOut", "60");
		result.add("Detail", detail);
		return result;
	}

	static JsonObject classType(JsonObject type) {
		JsonObject out = new JsonObject();
		out.addProperty("ClassTypeID", text(type, "id"));
		out.addProperty("ClassTypeCode", text(type, "code"));
		out.addProperty("ClassType", text(type, "name"));
		return out;
	}

	// ---- airports ----

	JsonObject airports(String typed) {
		String prefix = fold(typed.trim());
		JsonArray items = new JsonArray();
		List<String> cities = new ArrayList<String>();
		for (JsonElement element : list("airports")) {
			JsonObject airport = element.getAsJsonObject();
			String city = text(airport, "city");
			String cityCode = text(airport, "cityCode");
			String country = text(airport, "countryName");
			if (!cities.contains(cityCode) && cityAirports(cityCode).size() > 1 && matches(prefix, city, cityCode)) {
				cities.add(cityCode);
				items.add(location(cityCode, city + " Tüm Havalimanları, " + city + ", " + country, true));
			}
			if (matches(prefix, text(airport, "code"), text(airport, "name"), city)) {
				items.add(location(text(airport, "code"), text(airport, "name") + ", " + city + ", " + country, false));
			}
		}
		JsonObject result = new JsonObject();
		result.add("Items", items);
		return result;
	}

	static JsonObject location(String code, String desc, boolean city) {
		JsonObject info = new JsonObject();
		info.addProperty("Code", code);
		info.addProperty("Desc", desc);
		info.addProperty("CityInd", city);
		JsonObject item = new JsonObject();
		item.add("LocationInfo", info);
		return item;
	}

	List<JsonObject> cityAirports(String cityCode) {
		List<JsonObject> airports = new ArrayList<JsonObject>();
		for (JsonElement element : list("airports")) {
			if (text(element.getAsJsonObject(), "cityCode").equals(cityCode)) {
				airports.add(element.getAsJsonObject());
			}
		}
		return airports;
	}

	/** The airports a code names: a city's airports when cityInd is set, else the airport itself. */
	List<JsonObject> resolve(JsonObject code) {
		String value = text(code, "Code");
		List<JsonObject> airports = new ArrayList<JsonObject>();
		JsonObject airport = find("airports", "code", value);
		if (code.get("CityInd").getAsBoolean() || airport == null) {
			airports = cityAirports(value);
		} else {
			airports.add(airport);
		}
		return airports;
	}

	// ---- flights ----

	/** One flight of the timetable on one day: its times are local to its airports. */
	class Leg {
		JsonObject flight;
		LocalDateTime departure;
		LocalDateTime arrival;

		Leg(JsonObject flight, LocalDate day) {
			this.flight = flight;
			departure = day.atTime(java.time.LocalTime.parse(text(flight, "dep")));
			int zones = airport("to").get("tz").getAsInt() - airport("from").get("tz").getAsInt();
			arrival = departure.plusMinutes(flight.get("mins").getAsInt() + zones * 60L);
		}

		JsonObject airport(String end) {
			return find("airports", "code", text(flight, end));
		}

		double fare(String cabin) {
			return flight.getAsJsonObject("fares").get(cabin).getAsDouble();
		}

		int seats(String cabin) {
			return flight.getAsJsonObject("seats").get(cabin).getAsInt();
		}
	}

	/** The flights from one airport set to another on a day, direct or with one connection. */
	List<List<Leg>> itineraries(List<JsonObject> from, List<JsonObject> to, LocalDate day, boolean directOnly, String cabin, int seats) {
		List<List<Leg>> result = new ArrayList<List<Leg>>();
		for (Leg first : legs(from, day, cabin, seats)) {
			if (to.contains(first.airport("to"))) {
				List<Leg> direct = new ArrayList<Leg>();
				direct.add(first);
				result.add(direct);
			} else if (!directOnly) {
				List<JsonObject> via = new ArrayList<JsonObject>();
				via.add(first.airport("to"));
				for (Leg second : legs(via, first.arrival.toLocalDate(), cabin, seats)) {
					if (to.contains(second.airport("to")) && !second.departure.isBefore(first.arrival.plusMinutes(60))) {
						List<Leg> connection = new ArrayList<Leg>();
						connection.add(first);
						connection.add(second);
						result.add(connection);
					}
				}
			}
		}
		return result;
	}

	List<Leg> legs(List<JsonObject> from, LocalDate day, String cabin, int seats) {
		List<Leg> legs = new ArrayList<Leg>();
		for (JsonElement element : list("flights")) {
			JsonObject flight = element.getAsJsonObject();
			Leg leg = new Leg(flight, day);
			if (from.contains(leg.airport("from")) && text(flight, "days").contains(String.valueOf(day.getDayOfWeek().getValue()))
					&& flight.getAsJsonObject("fares").has(cabin) && leg.seats(cabin) >= seats) {
				legs.add(leg);
			}
		}
		return legs;
	}

	JsonObject flights(JsonObject criteria) {
		JsonArray departures = criteria.getAsJsonArray("DepartureCode");
		JsonArray arrivals = criteria.getAsJsonArray("ArrivalCode");
		JsonArray dates = criteria.getAsJsonArray("DepartureDate");
		boolean directOnly = criteria.get("DirectFlightsOnly").getAsBoolean();
		String cabin = criteria.has("CabinClass") && !text(criteria, "CabinClass").isEmpty() ? text(criteria, "CabinClass") : text(data, "defaultClass");
		int seats = 0;
		double fareFactor = 0;
		if (criteria.has("PassengerTypeInfo")) {
			for (JsonElement element : criteria.getAsJsonArray("PassengerTypeInfo")) {
				JsonObject info = element.getAsJsonObject();
				int count = info.get("PassengerCount").getAsInt();
				JsonObject type = find("passengerTypes", "id", text(info, "PassengerTypeID"));
				if (count > type.get("max").getAsInt()) {
					return error("2003", text(type, "name") + " sayısı en fazla " + type.get("max").getAsInt() + " olabilir.");
				}
				seats += count;
				fareFactor += count * type.get("fare").getAsDouble();
			}
		}
		if (seats == 0) {
			return error("2001", "Yolcu seçilmedi.");
		}
		boolean domestic = true;
		List<List<List<Leg>>> directions = new ArrayList<List<List<Leg>>>();
		for (int i = 0; i < dates.size(); i++) {
			List<JsonObject> from = resolve(departures.get(i).getAsJsonObject());
			List<JsonObject> to = resolve(arrivals.get(i).getAsJsonObject());
			if (from.isEmpty() || to.isEmpty()) {
				return error("2002", "Havalimanı bulunamadı.");
			}
			for (JsonObject airport : from) domestic &= text(airport, "country").equals(text(data, "domesticCountry"));
			for (JsonObject airport : to) domestic &= text(airport, "country").equals(text(data, "domesticCountry"));
			directions.add(itineraries(from, to, LocalDate.parse(dates.get(i).getAsString(), DAY), directOnly, cabin, seats));
		}
		JsonObject resultSet = new JsonObject();
		boolean found = true;
		for (List<List<Leg>> direction : directions) found &= !direction.isEmpty();
		if (found && domestic) {
			resultSet.add("DomesticResult", domesticResult(directions, cabin));
		} else if (found) {
			resultSet.add("InternationalResult", internationalResult(directions, cabin, fareFactor));
		}
		JsonObject result = new JsonObject();
		result.addProperty("SessionID", UUID.randomUUID().toString().replace("-", ""));
		result.addProperty("FlightSearchID", "FS-" + searchCount.incrementAndGet());
		result.add("FlightSearchResultSet", resultSet);
		return result;
	}

	static double price(List<Leg> itinerary, String cabin) {
		double price = 0;
		for (Leg leg : itinerary) price += leg.fare(cabin);
		return price;
	}

	static int seatsLeft(List<Leg> itinerary, String cabin) {
		int seats = Integer.MAX_VALUE;
		for (Leg leg : itinerary) seats = Math.min(seats, leg.seats(cabin));
		return seats;
	}

	static String reference(List<Leg> itinerary, String cabin) {
		StringBuilder reference = new StringBuilder();
		for (Leg leg : itinerary) reference.append(text(leg.flight, "no")).append('-');
		return reference.append(itinerary.get(0).departure.toLocalDate().format(TOUR_DAY)).append('-').append(cabin).toString();
	}

	JsonObject domesticResult(List<List<List<Leg>>> directions, String cabin) {
		JsonArray items = new JsonArray();
		for (int direction = 0; direction < directions.size(); direction++) {
			for (List<Leg> itinerary : directions.get(direction)) {
				String airline = text(itinerary.get(0).flight, "airline");
				JsonObject item = new JsonObject();
				item.addProperty("ServiceCode", airline);
				item.addProperty("ServiceDesc", data.getAsJsonObject("airlines").get(airline).getAsString());
				item.addProperty("TransferCount", itinerary.size() - 1);
				item.addProperty("Direction", String.valueOf(direction));
				JsonArray segments = new JsonArray();
				for (Leg leg : itinerary) {
					JsonObject segment = new JsonObject();
					segment.addProperty("FlightNo", text(leg.flight, "no"));
					segment.addProperty("DeptCode", text(leg.flight, "from"));
					segment.addProperty("DeptDesc", text(leg.airport("from"), "name"));
					segment.addProperty("ArrvCode", text(leg.flight, "to"));
					segment.addProperty("ArrvDesc", text(leg.airport("to"), "name"));
					segment.addProperty("DeptDate", leg.departure.format(DAY_TIME));
					segment.addProperty("ArrvDate", leg.arrival.format(DAY_TIME));
					segment.addProperty("OperAirline", text(leg.flight, "airline"));
					segment.addProperty("ImgName", text(leg.flight, "airline") + ".png");
					segments.add(segment);
				}
				item.add("Segments", segments);
				JsonObject fare = new JsonObject();
				fare.addProperty("Quota", seatsLeft(itinerary, cabin));
				fare.addProperty("ReferenceID", reference(itinerary, cabin));
				fare.addProperty("ClassType", cabin);
				fare.addProperty("TotalPrice", price(itinerary, cabin));
				JsonArray fares = new JsonArray();
				fares.add(fare);
				JsonObject fareInfo = new JsonObject();
				fareInfo.add("PricingInfos", fares);
				item.add("FareInfo", fareInfo);
				items.add(item);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("Currency", data.getAsJsonObject("currency").get("domestic").getAsString());
		result.add("Items", items);
		return result;
	}

	JsonObject internationalResult(List<List<List<Leg>>> directions, String cabin, double fareFactor) {
		JsonArray options = new JsonArray();
		int sequence = 0;
		// Each outbound itinerary may be combined with each return one; they share its SeqNo.
		for (List<Leg> outbound : directions.get(0)) {
			sequence++;
			options.add(option(outbound, sequence, 0, cabin, fareFactor));
			for (int direction = 1; direction < directions.size(); direction++) {
				for (List<Leg> back : directions.get(direction)) {
					options.add(option(back, sequence, direction, cabin, fareFactor));
				}
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("Currency", data.getAsJsonObject("currency").get("international").getAsString());
		result.add("Options", options);
		return result;
	}

	JsonObject option(List<Leg> itinerary, int sequence, int direction, String cabin, double fareFactor) {
		JsonObject option = new JsonObject();
		option.addProperty("SeqNo", sequence);
		option.addProperty("DirectionId", String.valueOf(direction));
		option.addProperty("ServiceCode", "GDS");
		option.addProperty("TotalPrice", Math.round(price(itinerary, cabin) * fareFactor * 100) / 100.0);
		option.addProperty("RefNumber", reference(itinerary, cabin));
		long minutes = 0;
		Leg previous = null;
		for (Leg leg : itinerary) {
			minutes += leg.flight.get("mins").getAsInt();
			if (previous != null) minutes += java.time.Duration.between(previous.arrival, leg.departure).toMinutes();
			previous = leg;
		}
		option.addProperty("ElapsedTime", String.format("%02d%02d", minutes / 60, minutes % 60));
		JsonArray segments = new JsonArray();
		for (Leg leg : itinerary) {
			String airline = text(leg.flight, "airline");
			String airlineName = data.getAsJsonObject("airlines").get(airline).getAsString();
			JsonObject segment = new JsonObject();
			segment.addProperty("FlightNo", text(leg.flight, "no").substring(airline.length()));
			segment.addProperty("MarAirlineCode", airline);
			segment.addProperty("MarAirlineDesc", airlineName);
			segment.addProperty("MarAirlineImg", airline);
			segment.addProperty("OperAirlineCode", airline);
			segment.addProperty("OperAirlineDesc", airlineName);
			segment.addProperty("EquipTypeDesc", text(leg.flight, "equipment"));
			segment.addProperty("DesigCode", cabin);
			segment.addProperty("DeptAirportDesc", text(leg.flight, "from"));
			segment.addProperty("DeptDesc", text(leg.airport("from"), "name"));
			segment.addProperty("DeptDate", leg.departure.format(DAY_TIME));
			segment.addProperty("ArrvAirportDesc", text(leg.flight, "to"));
			segment.addProperty("ArrvDesc", text(leg.airport("to"), "name"));
			segment.addProperty("ArrvDate", leg.arrival.format(DAY_TIME));
			JsonObject availability = new JsonObject();
			availability.addProperty("DesigCabinCode", cabin);
			availability.addProperty("DesigQuantity", String.valueOf(leg.seats(cabin)));
			availability.addProperty("FareBasis", cabin + "OW");
			availability.addProperty("ClassType", text(find("classTypes", "code", cabin), "name"));
			segment.add("ClassAvail", availability);
			segments.add(segment);
		}
		option.add("FlightSegments", segments);
		return option;
	}

	// ---- tours ----

	JsonObject tourCompletion(String typed) {
		String prefix = fold(typed.trim());
		JsonArray items = new JsonArray();
		for (JsonElement element : list("cities")) {
			JsonObject city = element.getAsJsonObject();
			String country = text(find("countries", "code", text(city, "country")), "name");
			if (matches(prefix, text(city, "name"), country)) {
				items.add(completion(country, text(city, "name"), 1, city.get("country").getAsInt(), city.get("code").getAsInt()));
			}
		}
		for (JsonElement element : list("regions")) {
			JsonObject region = element.getAsJsonObject();
			String group = text(find("regionGroups", "code", text(region, "group")), "name");
			if (matches(prefix, text(region, "name"), group)) {
				items.add(completion(group, text(region, "name"), 2, region.get("group").getAsInt(), region.get("code").getAsInt()));
			}
		}
		JsonObject result = new JsonObject();
		result.add("TourCompletion", items);
		return result;
	}

	static JsonObject completion(String group, String subGroup, int type, int groupId, int subGroupId) {
		JsonObject item = new JsonObject();
		item.addProperty("GroupName", group);
		item.addProperty("SubGroupName", subGroup);
		item.addProperty("Type", type);
		item.addProperty("GroupID", groupId);
		item.addProperty("SubGroupID", subGroupId);
		return item;
	}

	static int number(JsonObject criteria, String key) {
		try {
			return (int) Double.parseDouble(text(criteria, key));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The tours that the criteria select: dates, codes that are not zero, keyword and price range. */
	List<JsonObject> selectTours(JsonObject criteria) {
		String startText = text(criteria, "StartDate");
		String endText = text(criteria, "EndDate");
		LocalDate first = startText.isEmpty() ? LocalDate.MIN : LocalDate.parse(startText, TOUR_DAY);
		LocalDate last = endText.isEmpty() ? LocalDate.MAX : LocalDate.parse(endText, TOUR_DAY);
		String keyword = criteria.has("Keyword") ? fold(text(criteria, "Keyword").trim()) : "";
		int startPrice = number(criteria, "StartPrice");
		int endPrice = number(criteria, "EndPrice");
		String[][] codes = {{"CountryCode", "country"}, {"CityCode", "city"}, {"RegionGroupCode", "regionGroup"}, {"RegionCode", "region"}};
		List<JsonObject> tours = new ArrayList<JsonObject>();
		for (JsonElement element : list("tours")) {
			JsonObject tour = element.getAsJsonObject();
			LocalDate start = LocalDate.now().plusDays(tour.get("startDay").getAsInt());
			boolean selected = !start.isBefore(first) && !start.isAfter(last);
			for (String[] code : codes) {
				int wanted = number(criteria, code[0]);
				selected &= wanted == 0 || wanted == tour.get(code[1]).getAsInt();
			}
			double price = tour.get("price").getAsDouble();
			selected &= price >= startPrice && (endPrice <= 0 || price <= endPrice);
			selected &= keyword.isEmpty() || fold(describe(tour)).contains(keyword);
			if (selected) {
				tours.add(tour);
			}
		}
		return tours;
	}

	String describe(JsonObject tour) {
		return text(find("regions", "code", text(tour, "region")), "name") + " "
				+ text(find("regionGroups", "code", text(tour, "regionGroup")), "name") + " "
				+ text(find("cities", "code", text(tour, "city")), "name") + " "
				+ text(find("countries", "code", text(tour, "country")), "name") + " "
				+ text(tour, "type") + " " + text(tour, "exp");
	}

	JsonObject tours(JsonObject criteria) {
		if (number(criteria, "EndPrice") > 0 && number(criteria, "StartPrice") > number(criteria, "EndPrice")) {
			return error("3002", "En az fiyat en çok fiyattan büyük olamaz.");
		}
		List<JsonObject> tours;
		try {
			tours = selectTours(criteria);
		} catch (java.time.format.DateTimeParseException e) {
			return error("3001", "Tarih biçimi hatalı.");
		}
		JsonArray items = new JsonArray();
		for (JsonObject tour : tours) {
			LocalDate start = LocalDate.now().plusDays(tour.get("startDay").getAsInt());
			JsonObject item = new JsonObject();
			item.addProperty("ID", text(tour, "id"));
			item.addProperty("TourType", text(tour, "type"));
			item.addProperty("Region", text(find("regions", "code", text(tour, "region")), "name"));
			item.addProperty("RegionGroup", text(find("regionGroups", "code", text(tour, "regionGroup")), "name"));
			item.addProperty("TourExp", text(tour, "exp"));
			item.addProperty("ImagePath", base() + "img/offer-tour.png");
			item.addProperty("StartDate", start.format(SHOWN_DAY));
			item.addProperty("EndDate", start.plusDays(tour.get("nights").getAsInt()).format(SHOWN_DAY));
			item.addProperty("Quota", tour.get("quota").getAsInt());
			JsonObject price = new JsonObject();
			price.addProperty("Currency", text(tour, "currency"));
			price.addProperty("Type", "Kişi Başı");
			price.addProperty("ForDouble", tour.get("price").getAsDouble());
			item.add("Price", price);
			items.add(item);
		}
		JsonObject result = new JsonObject();
		result.add("Item", items);
		return result;
	}

	// ---- offers ----

	JsonObject offers() {
		LocalDate today = LocalDate.now();
		JsonArray items = new JsonArray();
		for (JsonElement element : list("offers")) {
			JsonObject offer = element.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("Header", text(offer, "header"));
			String image = base() + "img/" + text(offer, "image") + ".png";
			item.addProperty("BigImagePath", image);
			item.addProperty("SmallImagePath", image);
			item.addProperty("isBigView", offer.get("big").getAsBoolean() ? "1" : "0");
			item.addProperty("ViewOrder", offer.get("order").getAsString());
			// Hours 01 and 11 read the same in the app's 12-hour pattern.
			item.addProperty("ViewDate1", today.plusDays(offer.get("fromDay").getAsInt()).format(DAY) + " 01:00:00");
			item.addProperty("ViewDate2", today.plusDays(offer.get("toDay").getAsInt()).format(DAY) + " 11:00:00");
			if (offer.has("from")) {
				ticketOffer(offer, item, today);
			} else {
				tourOffer(offer, item, today);
			}
			items.add(item);
		}
		JsonObject result = new JsonObject();
		result.add("Item", items);
		return result;
	}

	void tourOffer(JsonObject offer, JsonObject item, LocalDate today) {
		item.addProperty("Productid", 6);
		JsonObject criteria = new JsonObject();
		criteria.addProperty("StartDate", offer.has("tour") ? "" : today.format(TOUR_DAY));
		criteria.addProperty("EndDate", offer.has("tour") ? "" : today.plusDays(offer.get("searchDays").getAsInt()).format(TOUR_DAY));
		criteria.addProperty("RegionCode", offer.has("region") ? text(offer, "region") : "0");
		criteria.addProperty("RegionGroupCode", offer.has("regionGroup") ? text(offer, "regionGroup") : "0");
		criteria.addProperty("StartPrice", "0");
		criteria.addProperty("EndPrice", "0");
		List<JsonObject> tours = selectTours(criteria);
		JsonObject cheapest = null;
		for (JsonObject tour : tours) {
			if ((!offer.has("tour") || text(tour, "id").equals(text(offer, "tour")))
					&& (cheapest == null || tour.get("price").getAsDouble() < cheapest.get("price").getAsDouble())) {
				cheapest = tour;
			}
		}
		item.addProperty("Price", cheapest == null ? "" : cheapest.get("price").getAsString());
		item.addProperty("Currencycode", cheapest == null ? "" : text(cheapest, "currency"));
		item.addProperty("packageID", offer.has("tour") ? text(offer, "tour") : "");
		item.addProperty("Keyword", "");
		item.addProperty("regionCode", text(criteria, "RegionCode"));
		item.addProperty("regionGroupCode", text(criteria, "RegionGroupCode"));
		item.addProperty("cityCode", "0");
		item.addProperty("countryCode", "0");
		item.addProperty("startDate", text(criteria, "StartDate"));
		item.addProperty("endDate", text(criteria, "EndDate"));
	}

	void ticketOffer(JsonObject offer, JsonObject item, LocalDate today) {
		item.addProperty("Productid", 8);
		LocalDate departure = today.plusDays(offer.get("inDays").getAsInt());
		JsonObject from = new JsonObject();
		from.addProperty("Code", text(offer, "from"));
		from.addProperty("CityInd", offer.has("fromCity") && offer.get("fromCity").getAsBoolean());
		JsonObject to = new JsonObject();
		to.addProperty("Code", text(offer, "to"));
		to.addProperty("CityInd", false);
		JsonArray departureCodes = new JsonArray();
		JsonArray arrivalCodes = new JsonArray();
		departureCodes.add(from);
		arrivalCodes.add(to);
		item.addProperty("startDate", departure.format(DAY) + " 01:00:00");
		if (offer.has("returnDays")) {
			departureCodes.add(to);
			arrivalCodes.add(from);
			item.addProperty("endDate", departure.plusDays(offer.get("returnDays").getAsInt()).format(DAY) + " 01:00:00");
		}
		item.add("DepartureCode", departureCodes);
		item.add("ArrivalCode", arrivalCodes);
		String cabin = text(data, "defaultClass");
		double cheapest = 0;
		for (List<Leg> itinerary : itineraries(resolve(from), resolve(to), departure, false, cabin, 1)) {
			double price = price(itinerary, cabin);
			cheapest = cheapest == 0 ? price : Math.min(cheapest, price);
		}
		boolean domestic = text(find("airports", "code", text(offer, "to")), "country").equals(text(data, "domesticCountry"));
		item.addProperty("Price", cheapest);
		item.addProperty("Currencycode", data.getAsJsonObject("currency").get(domestic ? "domestic" : "international").getAsString());
		item.addProperty("packageID", "");
	}
}
